/*
 * Opens the log window of a working-copy path and checks its revision table and its tree of
 * changed paths. The checks run against repositories built by fourRevisions and branched. Other
 * tests reuse those builders together with openLog, runMenu and menuItem. Each test makes a fresh
 * settings root and repository and starts the program. The AfterEach then closes the project
 * window and pumps events until the display is disposed, so every test begins on a new display.
 * Table columns are read as revision, author, date and message; tree columns as path and copy
 * source.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.types.CopySource;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * View > Log on a file of the project window lists the file's revisions with author, date
 * and message, and for the selected revision its changed paths as a tree with copy sources.
 */
class LogTest {
    @Test
    void logListsRevisionsAndChangedPaths() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = fourRevisions();
        Shell log = openLog(repos, "a.txt");
        Table table = SetPropertyTest.widgets(log, Table.class).get(0);
        // The log fills in while events are dispatched, so waitFor pumps the display until all
        // four rows exist.
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> table.getItemCount() == 4), "the log lists the four revisions");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Column 0 is the revision and column 3 the message. The commits are made under the
            // account running the tests, so column 1 equals user.name.
            rows.add(table.getItem(i).getText(0) + " " + table.getItem(i).getText(3));
            assertEquals(System.getProperty("user.name"), table.getItem(i).getText(1));
            assertFalse(table.getItem(i).getText(2).isEmpty(), "the date is shown");
        }
        // Newest first: row 0 is r4 and row 3 is r1.
        assertEquals(List.of("4 fourth", "3 third", "2 second", "1 first"), rows);
        // menuItem fires Show on each menu before reading items, so the enabled state seen here is
        // the one a user would meet.
        assertFalse(menuItem(log, "Update to Revision").getEnabled(), "a file's log updates no file to a revision");

        // Before any selection is made, the tree holds r4's changed paths: a.txt changed and e.txt
        // copied.
        Tree tree = SetPropertyTest.widgets(log, Tree.class).get(0);
        TreeItem root = tree.getItem(0);
        assertEquals("/", root.getText(0));
        assertEquals(List.of("a.txt", "e.txt"), List.of(root.getItem(0).getText(0), root.getItem(1).getText(0)));
        assertEquals("", root.getItem(0).getText(1));
        // The copy took a.txt at BASE, which was r3 after the third commit, so the source reads
        // a.txt (3).
        assertEquals("a.txt (3)", root.getItem(1).getText(1), "the copy source of e.txt");

        // Revision 1 is the repository as TestRepos creates it. Its paths show the order used in
        // the tree: the folder sub first, then the files by name.
        SetPropertyTest.select(table, "1");
        assertEquals(List.of("sub", "a.txt", "b.txt", "c.txt"), names(tree.getItem(0)), "folders first in the tree, each part sorted");
        log.close();
    }

    @Test
    void changedPathsShowCopySourcesBelowACopiedDirectory() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Path wc = repos.workingCopy;
        // Copies sub to lib within the working copy, so lib and its d.txt are added with history
        // in the next commit.
        repos.client.copy(List.of(new CopySource(wc.resolve("sub").toString(), Revision.WORKING, Revision.WORKING)), wc.resolve("lib").toString(),
            false, false, false, null, null, null);
        Files.writeString(wc.resolve("lib/d.txt"), "changed\n");
        Files.writeString(wc.resolve("lib/new.txt"), "new\n");
        Files.writeString(wc.resolve("Z.txt"), "z\n");
        Files.writeString(wc.resolve("a.txt"), "changed\n");
        // Only files that are new on their own are added. lib/d.txt came with the copy and is a
        // change to a copied file.
        for (String added : new String[] {"lib/new.txt", "Z.txt"}) {
            repos.client.add(wc.resolve(added).toString(), org.apache.subversion.javahl.types.Depth.empty, false, false, false);
        }
        repos.commit("copy");
        TestStart.start().openProjectWindow(wc);
        // Opens the log of the working-copy root directly instead of through the menu.
        Shell log = talvatra.LogWindow.open(wc, wc, talvatra.SvnClientFactory.DEFAULT).getShell();
        Tree tree = SetPropertyTest.widgets(log, Tree.class).get(0);
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> tree.getItemCount() > 0));
        TreeItem root = tree.getItem(0);
        // Case-insensitive ordering puts a.txt before Z.txt, although 'Z' precedes 'a' in
        // character codes. lib comes first as a folder.
        assertEquals(List.of("lib", "a.txt", "Z.txt"), names(root), "names sorted without regard to case");
        TreeItem lib = root.getItem(0);
        assertEquals(List.of("d.txt", "new.txt"), names(lib));
        // sub was copied from the working copy at revision 1, so the source for a file below lib
        // is the matching path under sub at r1.
        assertEquals("sub/d.txt (1)", lib.getItem(0).getText(1), "a file below a copied directory has the matching source");
        assertEquals("", lib.getItem(1).getText(1), "a file added on its own has none");
        // The repository holds r1 from TestRepos and r2 from the copy commit.
        assertEquals(2, RevisionCompareTest.table(log).getItemCount(), "r2 and r1; no row for revision 0");
        log.close();
    }

    @AfterEach
    void closeWindow() {
        // Closing the project window ends the program. The loop dispatches until the display is
        // disposed, so no shell or display carries over into the next test.
        Shell window = SetPropertyTest.window();
        Display display = window.getDisplay();
        window.close();
        while (!display.isDisposed()) {
            display.readAndDispatch();
        }
    }

    /** The test repository with a.txt changed in revisions 2 to 4 and copied to e.txt in 4. */
    static TestRepos fourRevisions() throws Exception {
        // TestRepos already commits a.txt in revision 1, so each commit here adds exactly one
        // revision: second is r2, third is r3, fourth is r4.
        TestRepos repos = new TestRepos();
        Path file = repos.workingCopy.resolve("a.txt");
        Files.writeString(file, "two\n");
        repos.commit("second");
        Files.writeString(file, "three\n");
        repos.commit("third");
        Files.writeString(file, "four\n");
        // a.txt is already changed to "four" when it is copied, but the copy source is BASE, which
        // is r3's content.
        repos.client.copy(List.of(new CopySource(file.toString(), Revision.BASE, Revision.BASE)), repos.workingCopy.resolve("e.txt").toString(),
            false, false, false, null, null, null);
        repos.commit("fourth");
        return repos;
    }

    /** sub/d.txt changed with property color in r2, sub copied to feature in r3, feature/d.txt changed and sub/d.txt's color in r4. */
    static TestRepos branched() throws Exception {
        // Revision 1 comes from TestRepos. The three commits below make r2, r3 and r4.
        TestRepos repos = new TestRepos();
        Path file = repos.workingCopy.resolve("sub/d.txt");
        Files.writeString(file, "two\n");
        repos.client.propertySetLocal(Set.of(file.toString()), "color", "red".getBytes(), Depth.empty, null, false);
        repos.commit("second");
        // Copies the whole sub directory, after r2 has been committed, so feature/d.txt starts
        // from r2's content and property.
        repos.client.copy(List.of(new CopySource(file.getParent().toString(), Revision.WORKING, Revision.WORKING)), repos.workingCopy.resolve("feature").toString(),
            false, false, false, null, null, null);
        repos.commit("branch");
        Files.writeString(repos.workingCopy.resolve("feature/d.txt"), "four\n");
        // Sets the property on sub/d.txt, not feature/d.txt, so r4 changes a path on each side.
        repos.client.propertySetLocal(Set.of(file.toString()), "color", "blue".getBytes(), Depth.empty, null, false);
        repos.commit("fourth");
        return repos;
    }

    /** Starts the program, selects name in the project window and opens its log. */
    static Shell openLog(TestRepos repos, String name) throws Exception {
        // Starts a new program instance on each call. The caller must have created a settings root
        // first.
        TestStart.start().openProjectWindow(repos.workingCopy);
        Shell window = SetPropertyTest.window();
        SetPropertyTest.select(ProjectWindowTest.find(window), name);
        runMenu(window, "Log");
        Display display = window.getDisplay();
        Shell[] log = new Shell[1];
        // The log opens in its own shell titled "Log: " followed by the name. waitFor pumps events
        // until that shell exists.
        assertTrue(CompareTest.waitFor(display, () -> {
            for (Shell shell : display.getShells()) {
                if (shell.getText().startsWith("Log: " + name)) log[0] = shell;
            }
            return log[0] != null;
        }), "the log window opens");
        return log[0];
    }

    static void runMenu(Shell shell, String label) {
        // Fires Selection on the item directly rather than clicking it.
        menuItem(shell, label).notifyListeners(SWT.Selection, new Event());
    }

    /** The menu item, its menu shown first as a user opens it. */
    static MenuItem menuItem(Shell shell, String label) {
        // Menus are searched in menu-bar order and items are matched by prefix, so the first item
        // whose label starts with label wins. An AssertionError follows when no item matches.
        for (MenuItem header : shell.getMenuBar().getItems()) {
            Menu menu = header.getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            for (MenuItem item : menu.getItems()) {
                if (item.getText().startsWith(label)) {
                    return item;
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /**
     * Collects column 0 of the direct children only, in the tree's order.
     */
    private static List<String> names(TreeItem item) {
        List<String> result = new ArrayList<>();
        for (TreeItem child : item.getItems()) {
            result.add(child.getText(0));
        }
        return result;
    }
}
