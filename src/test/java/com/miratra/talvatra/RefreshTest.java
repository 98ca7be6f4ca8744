/*
 * Checks that an edit written straight to disk reaches the project window's status column with no
 * refresh action. The test starts the app on a fresh settings root and selects a.txt and c.txt. It
 * then writes b.txt and pumps the SWT event loop until b.txt reads "modified" or ten seconds pass.
 * statusOf looks a row up by the name in column 0 and returns column 1, or null when no row has
 * that name.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/** A file changed on disk shows its new status without a manual refresh; the selection stays. */
class RefreshTest {
    @Test
    void editingAFileOnDiskUpdatesItsStatus() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Talvatra app = TestStart.start();
        // The window's shell is taken from the first frame of the opened project window's manager.
        Shell window = app.openProjectWindow(repos.workingCopy).getProjectManager().getFrames().getFirst().getShell();
        Display display = window.getDisplay();
        // Before the edit b.txt is unmodified, so its status cell is empty.
        assertEquals("", statusOf(window, "b.txt"));
        SetPropertyTest.select(ProjectWindowTest.find(window), "a.txt", "c.txt");

        Files.writeString(repos.workingCopy.resolve("b.txt"), "edited on disk\n");
        long end = System.currentTimeMillis() + 10_000;
        // The empty timer wakes display.sleep() after at most ten seconds, so the loop can reach
        // its deadline even when no other event arrives.
        display.timerExec(10_000, () -> { });
        while (!"modified".equals(statusOf(window, "b.txt")) && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertEquals("modified", statusOf(window, "b.txt"));
        // The selection is compared by the name column in table order, so the rows picked before
        // the edit must still be the ones selected.
        assertEquals(List.of("a.txt", "c.txt"), Stream.of(ProjectWindowTest.find(window).getSelection()).map(item -> item.getText(0)).toList());
        assertTrue(SetPropertyTest.widgets(window, Label.class).stream().anyMatch(label -> label.getText().endsWith(" 2 selected")), "the status line tells");
    }

    private static String statusOf(Shell window, String name) {
        for (TableItem item : ProjectWindowTest.find(window).getItems()) {
            if (item.getText(0).equals(name)) {
                return item.getText(1);
            }
        }
        return null;
    }
}
