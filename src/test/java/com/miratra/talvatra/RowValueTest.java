/*
 * Commits a change to sub/d.txt, opens the Transactions window and checks its tree rows and icons.
 * It then runs the copy items of the tree's menu and of the log window, reading the system
 * clipboard after each. find polls visible shells by title prefix. copy selects a row, fires its
 * listeners and runs the named menu item. clipboard reads the clipboard's text and disposes the
 * Clipboard it creates.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * The rows of the Transactions tree drawn by the revision tree renderer, and the
 * row-value copy items of its menu and of the log window (revision, URL, path, "path,rev", name).
 */
class RowValueTest {
    @Test
    void copiesRowValues() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Files.writeString(repos.workingCopy.resolve("sub/d.txt"), "changed\n");
        repos.commit("second");
        TestStart.start().openProjectWindow(repos.workingCopy);
        Shell window = SetPropertyTest.window();
        Display display = window.getDisplay();
        LogTest.runMenu(window, "Transactions");
        Shell shell = find(display, "Transactions");
        // The tree is taken as the shell's third child, so the window's child order matters here.
        Tree tree = (Tree) shell.getChildren()[2];
        // Waits for one repository row with two children; the first child is taken as the commit
        // and its first child as the changed path.
        assertTrue(CompareTest.waitFor(display, () -> tree.getItemCount() == 1 && tree.getItem(0).getItemCount() == 2));
        TreeItem commit = tree.getItem(0).getItem(0);
        TreeItem path = commit.getItem(0);
        assertEquals("/sub/d.txt", path.getText(0));
        assertNotNull(path.getImage(0), "the change's status icon");
        assertNotNull(tree.getItem(0).getImage(0), "the repository icon");

        // a changed path copies the revision of its commit
        assertEquals("2", copy(tree, path, "Copy Revision"));
        // Path and revision are joined as "path,rev" without the leading slash shown in the row.
        assertEquals("sub/d.txt,2", copy(tree, path, "Copy Path and Revision"));
        // The commit row copies the URL and repository path of the path it holds.
        assertEquals(repos.url + "/sub/d.txt", copy(tree, commit, "Copy URL"));
        assertEquals("sub/d.txt", copy(tree, commit, "Copy Path"));
        shell.close();

        // Back in the project window, a.txt has a single revision, since only sub/d.txt changed
        // after r1.
        SetPropertyTest.select(ProjectWindowTest.find(window), "a.txt");
        LogTest.runMenu(window, "Log");
        Shell log = find(display, "Log: a.txt");
        Table table = SetPropertyTest.widgets(log, Table.class).get(0);
        assertTrue(CompareTest.waitFor(display, () -> table.getItemCount() == 1));
        SetPropertyTest.select(table, "1");
        LogTest.runMenu(log, "Copy Names");
        assertEquals("a.txt", clipboard(display));
        log.close();
    }

    private static Shell find(Display display, String title) throws Exception {
        Shell[] found = new Shell[1];
        assertTrue(CompareTest.waitFor(display, () -> {
            for (Shell shell : display.getShells()) {
                // Only visible shells count, and the last matching one wins.
                if (shell.getText().startsWith(title) && shell.isVisible()) found[0] = shell;
            }
            return found[0] != null;
        }), title);
        return found[0];
    }

    private static String copy(Tree tree, TreeItem row, String label) {
        tree.setSelection(row);
        // setSelection raises no event, so Selection is sent by hand for the menu to follow the
        // new row.
        tree.notifyListeners(SWT.Selection, new Event());
        for (MenuItem item : tree.getMenu().getItems()) {
            if (item.getText().equals(label)) {
                item.notifyListeners(SWT.Selection, new Event());
                return clipboard(tree.getDisplay());
            }
        }
        // Reaching here means the menu has no item with that exact label.
        throw new AssertionError("no menu item " + label);
    }

    private static String clipboard(Display display) {
        Clipboard clipboard = new Clipboard(display);
        try {
            // The cast expects text; when the clipboard holds no text, the null result is passed
            // through.
            return (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            // The Clipboard holds native resources, so it is disposed in finally even if reading
            // throws.
            clipboard.dispose();
        }
    }
}
