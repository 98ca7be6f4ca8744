/*
 * Two end-to-end checks of the project window, each on a fresh settings root and test repository.
 * The first makes a real text conflict in a.txt by committing from a second checkout and then
 * updating the locally changed first one. It copies the conflict files to other names and reads
 * the window's table into a map from the first column to the second. The second sets the window's
 * bounds, closes it, starts the program again and compares the bounds. close pumps events until
 * the display is disposed, so a second start only happens after the first program has ended.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;

import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/** The rules the project window rests on: conflict files shown with their item, placement kept over a restart. */
class WindowRulesTest {
    @Test
    void conflictFilesAreGroupedWithTheirItem() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        java.nio.file.Path other = repos.checkout(repos.workingCopy.resolveSibling("other"));
        Files.writeString(other.resolve("a.txt"), "a.txt\ntheirs\nline 3\n");
        // The other checkout commits first, so the update below merges over the local edit to the
        // same line and leaves the .r1, .mine and .r2 files.
        repos.client.commit(java.util.Set.of(other.toString()), Depth.infinity, false, false, null, null, info -> "theirs", null);
        Files.writeString(repos.workingCopy.resolve("a.txt"), "a.txt\nmine\nline 3\n");
        repos.client.update(java.util.Set.of(repos.workingCopy.toString()), Revision.HEAD, Depth.infinity, false, false, false, false);
        // the conflict files under the names the program groups
        for (String[] names : new String[][] {{"a.txt.r1", "a.txt.base.r1"}, {"a.txt.mine", "a.txt.local"}, {"a.txt.r2", "a.txt.repository.r2"}}) {
            // Copies, not moves, so the files exist under both sets of names. The expected row
            // names the copies.
            Files.copy(repos.workingCopy.resolve(names[0]), repos.workingCopy.resolve(names[1]));
        }

        Shell window = TestStart.start().openProjectWindow(repos.workingCopy).getProjectManager().getFrames().getFirst().getShell();
        java.util.Map<String, String> rows = new java.util.HashMap<>();
        for (TableItem item : ProjectWindowTest.find(window).getItems()) {
            rows.put(item.getText(0), item.getText(1));
        }
        assertEquals("conflicted (+a.txt.base.r1, a.txt.local, a.txt.repository.r2)", rows.get("a.txt"), rows.toString());
        // A file grouped under its item gets no row of its own.
        assertFalse(rows.containsKey("a.txt.local"), rows.toString());
        close(window);
    }

    @Test
    void windowComesBackAtItsSavedPlaceAfterARestart() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Shell window = TestStart.start().openProjectWindow(repos.workingCopy).getProjectManager().getFrames().getFirst().getShell();
        Display display = window.getDisplay();
        // The bounds are read back rather than taken from the arguments, because the window system
        // may adjust them. The restart must reproduce what was actually placed.
        window.setBounds(140, 90, 820, 560);
        Rectangle placed = window.getBounds();
        close(window);

        Shell again = TestStart.start().openProjectWindow(repos.workingCopy).getProjectManager().getFrames().getFirst().getShell();
        Rectangle restored = again.getBounds();
        close(again);
        assertEquals(placed, restored);
    }

    /** Closes the window, which ends the program. */
    private static void close(Shell window) {
        Display display = window.getDisplay();
        window.close();
        // The loop has no time limit: it ends only when closing the last window disposes the
        // display.
        while (!display.isDisposed()) {
            display.readAndDispatch();
        }
    }
}
