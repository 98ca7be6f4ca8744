/*
 * Drives the log window the way a user would and reads back the system clipboard as text. Rows are
 * picked in the revision table and paths in the changed-path tree, a menu item is run, and the
 * text that lands on the clipboard is checked. Both tests build a new settings root and repository
 * first. After each test, the cleanup from LogTest closes what is left open.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import talvatra.AppConfig;
import talvatra.LogWindow;
import talvatra.SvnClientFactory;

/**
 * In the log window, Edit > Copy Revisions puts the selected revision numbers on the
 * clipboard and Edit > Copy Paths the URLs of the selected changed paths, one per line.
 */
class ClipboardTest {
    @Test
    void copyRevisionsAndPaths() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = LogTest.fourRevisions();
        Shell log = LogTest.openLog(repos, "a.txt");
        Table table = SetPropertyTest.widgets(log, Table.class).get(0);
        // The table fills in later, so the display is pumped until all four revisions from
        // fourRevisions are listed before anything is selected.
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> table.getItemCount() == 4));
        SetPropertyTest.select(table, "4", "2");
        LogTest.runMenu(log, "Copy Revisions");
        // The two numbers come in the order they were selected ("4", then "2"), with
        // AppConfig.SEPARATOR between them and none after the last.
        assertEquals("4" + AppConfig.SEPARATOR + "2", clipboard(log));

        // Leaving only revision 4 selected makes the tree list that revision's changed paths; the
        // first two children of its first root are a.txt and e.txt, as the expected text below
        // shows.
        SetPropertyTest.select(table, "4");
        Tree tree = SetPropertyTest.widgets(log, Tree.class).get(0);
        TreeItem root = tree.getItem(0);
        tree.setSelection(new TreeItem[] {root.getItem(0), root.getItem(1)});
        // Tree.setSelection fires no Selection event in SWT, so one is sent by hand for the window
        // to take in the new path selection before the menu runs.
        tree.notifyListeners(SWT.Selection, new Event());
        LogTest.runMenu(log, "Copy Paths");
        assertEquals(repos.url + "/a.txt" + AppConfig.SEPARATOR + repos.url + "/e.txt", clipboard(log));
        log.close();
    }

    /** Copy Names on a changed path gone from disk (the deleted b.txt) gives its own name. */
    @Test
    void copyNamesOfADeletedPath() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        // Removing b.txt and committing it makes the newest revision hold a deleted path whose
        // file no longer exists in the working copy.
        repos.client.remove(Set.of(repos.workingCopy.resolve("b.txt").toString()), false, false, null, null, null);
        repos.commit("deleted");
        TestStart.start().openProjectWindow(repos.workingCopy);
        Shell log = LogWindow.open(repos.workingCopy, repos.workingCopy, SvnClientFactory.DEFAULT).getShell();
        Tree tree = SetPropertyTest.widgets(log, Tree.class).get(0);
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> tree.getItemCount() > 0));
        // The first child of the first root item is the deleted b.txt, so Copy Names must produce
        // the name without reading the file from disk.
        tree.setSelection(tree.getItem(0).getItem(0));
        tree.notifyListeners(SWT.Selection, new Event());
        LogTest.runMenu(log, "Copy Names");
        assertEquals("b.txt", clipboard(log));
    }

    @AfterEach
    void closeWindow() {
        // A fresh LogTest instance exists only to reuse its closeWindow cleanup.
        new LogTest().closeWindow();
    }

    /**
     * Reads the text currently on the clipboard. getContents gives null when no text is there, and
     * the Clipboard is disposed in finally because it holds native resources.
     */
    private static String clipboard(Shell shell) {
        Clipboard clipboard = new Clipboard(shell.getDisplay());
        try {
            return (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
    }
}
