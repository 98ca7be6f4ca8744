/*
 * Sets up one file for each SVN status, opens the project window and checks the status columns of
 * its table. It also checks that the Set or Delete Property and Ignore menu items are enabled
 * according to the selected file. It then closes the window and waits up to five seconds for the
 * display to be disposed, which means the program has ended. The find helper is reused by other
 * tests to reach the window's file table.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.subversion.javahl.types.Depth;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/**
 * The project window shows the working copy's files with their SVN status, its menu items
 * enabled by their actions' rules; closing it ends the program.
 */
class ProjectWindowTest {
    @Test
    void windowShowsTheStatusOfEachFileAndClosingEndsTheProgram() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        // Gives each file its own status: a.txt changed, e.txt scheduled for addition, f.txt
        // unversioned, c.txt deleted on disk only and so missing, and b.txt changed in a property
        // only.
        Files.writeString(repos.workingCopy.resolve("a.txt"), "changed\n");
        Files.writeString(repos.workingCopy.resolve("e.txt"), "new\n");
        repos.client.add(repos.workingCopy.resolve("e.txt").toString(), Depth.empty, false, false, false);
        Files.writeString(repos.workingCopy.resolve("f.txt"), "not versioned\n");
        Files.delete(repos.workingCopy.resolve("c.txt"));
        repos.client.propertySetLocal(Set.of(repos.workingCopy.resolve("b.txt").toString()), "my:p", new byte[] {1}, Depth.empty, null, false);

        Talvatra app = TestStart.start();
        Shell window = app.openProjectWindow(repos.workingCopy).getProjectManager().getFrames().getFirst().getShell();
        Display display = window.getDisplay();
        Map<String, String> status = new HashMap<>();
        for (TableItem item : find(window).getItems()) {
            // Column 0 is the name and column 1 the content status, which is empty for b.txt.
            status.put(item.getText(0), item.getText(1));
        }
        assertEquals(Map.of("a.txt", "modified", "b.txt", "", "c.txt", "missing", "e.txt", "added", "f.txt", "unversioned"),
                Map.of("a.txt", status.get("a.txt"), "b.txt", status.get("b.txt"), "c.txt", status.get("c.txt"),
                        "e.txt", status.get("e.txt"), "f.txt", status.get("f.txt")));
        // Row 1 is b.txt given the name order, and column 2 holds its property status.
        assertEquals("modified", find(window).getItem(1).getText(2), "b.txt: a property change only");

        SetPropertyTest.select(find(window), "f.txt");
        // Unversioned f.txt allows Ignore but not setting a property; versioned a.txt is the
        // reverse.
        assertEquals(List.of(false, true), List.of(LogTest.menuItem(window, "Set or Delete").getEnabled(), LogTest.menuItem(window, "Ignore").getEnabled()));
        SetPropertyTest.select(find(window), "a.txt");
        assertEquals(List.of(true, false), List.of(LogTest.menuItem(window, "Set or Delete").getEnabled(), LogTest.menuItem(window, "Ignore").getEnabled()));

        window.close();
        // The five-second limit lets a program that stays open fail the assertion instead of
        // hanging the run.
        long end = System.currentTimeMillis() + 5_000;
        while (!display.isDisposed() && System.currentTimeMillis() < end) {
            display.readAndDispatch();
        }
        assertTrue(display.isDisposed(), "closing the window ends the program");
    }

    /**
     * Depth-first, returns the first Table found in child order, or null when there is none. A
     * matching composite is searched twice: once for the test and once for the result.
     */
    static Table find(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Table table) {
                return table;
            }
            if (child instanceof Composite composite && find(composite) != null) {
                return find(composite);
            }
        }
        return null;
    }
}
