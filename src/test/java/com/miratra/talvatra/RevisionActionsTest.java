/*
 * Drives log-window revision actions on real repositories through the menu and checks the windows
 * they open. Each test resets the settings root and builds its repositories, and closeWindow runs
 * after each test. propertyHistory runs the menu item on the current selection, waits for the
 * Property History window, returns its rows as "revision name value" and closes it, so callers
 * must select rows first. url reads a path's repository URL through info2 and is used while
 * polling.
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

import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Info;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import talvatra.Authentication;
import talvatra.ClientContext;
import talvatra.ExecuteCommandAction;
import talvatra.LogWindow;
import talvatra.SvnClientFactory;

/**
 * In the log window: Property History (the file's properties at the selected
 * revisions, up to a revision pinned with Pin to Revision), Remote Information on a revision,
 * Compare with Working Copy (the delegated filter action), and Switch to Revision.
 */
class RevisionActionsTest {
    @Test
    void propertyHistoryRemoteInformationAndWorkingCopyCompare() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Path file = repos.workingCopy.resolve("a.txt");
        // Each pair is one commit: the content, then a color value to set, or null to leave the
        // property as it stands. This gives r2 red, r3 unchanged and r4 blue.
        String[][] revisions = {{"two", "red"}, {"three", null}, {"four", "blue"}};
        for (String[] revision : revisions) {
            Files.writeString(file, revision[0] + "\n");
            if (revision[1] != null) {
                repos.client.propertySetLocal(Set.of(file.toString()), "color", revision[1].getBytes(), Depth.empty, null, false);
            }
            repos.commit(revision[0]);
        }
        Shell log = LogTest.openLog(repos, "a.txt");
        Table table = RevisionCompareTest.table(log);

        // With r1, r3 and r4 selected, r4 shows blue and r3 shows red carried from the unselected
        // r2; r1 has no property and yields no row.
        SetPropertyTest.select(table, "1", "3", "4");
        assertEquals(List.of("4 color blue", "3 color red"), propertyHistory(log), "r3 keeps the property set in the unselected r2");
        SetPropertyTest.select(table, "3");
        // Pinning r3 caps the history, so the same three-revision selection then yields only r3's
        // row.
        LogTest.runMenu(log, "Pin to Revision");
        assertTrue(LogTest.menuItem(log, "Pin to Revision").getSelection(), "a check item showing the pin");
        SetPropertyTest.select(table, "1", "3", "4");
        assertEquals(List.of("3 color red"), propertyHistory(log), "the history ends at the pinned revision");

        SetPropertyTest.select(table, "3");
        LogTest.runMenu(log, "Remote Information");
        Shell info = RevisionCompareTest.waitForShell(log.getDisplay(), "Remote Information");
        String text = SetPropertyTest.widgets(info, Text.class).get(0).getText();
        // The text must name r3 as the last change and the JVM's user.name as its author.
        assertTrue(text.startsWith("a.txt at r3: file, last changed in r3 by " + System.getProperty("user.name")), text);
        info.close();

        SetPropertyTest.select(table, "2");
        LogTest.runMenu(log, "Compare with Working Copy");
        // r2 holds "two" and the working file still holds "four" from the last commit.
        RevisionCompareTest.assertSides(log, "a.txt (r2) - a.txt (Working Copy)", "two", "four");
    }

    /** In the log of feature/d.txt, r2 from before sub was copied to feature is read at sub/d.txt. */
    @Test
    void actionsOnARevisionBeforeTheCopy() throws Exception {
        TestStart.newSettingsRoot();
        // LogTest.branched supplies a repository in which feature was copied from sub, and the log
        // is opened directly for feature/d.txt.
        TestRepos repos = LogTest.branched();
        TestStart.start().openProjectWindow(repos.workingCopy);
        Shell log = LogWindow.open(repos.workingCopy, repos.workingCopy.resolve("feature/d.txt"), SvnClientFactory.DEFAULT).getShell();
        SetPropertyTest.select(RevisionCompareTest.table(log), "2");
        // r2 predates the copy, so its properties and information must come from sub/d.txt, the
        // path the file had then.
        assertEquals(List.of("2 color red"), propertyHistory(log));
        LogTest.runMenu(log, "Remote Information");
        Shell info = RevisionCompareTest.waitForShell(log.getDisplay(), "Remote Information");
        String text = SetPropertyTest.widgets(info, Text.class).get(0).getText();
        assertTrue(text.startsWith("d.txt at r2: file, last changed in r2"), text);
        info.close();
        // Compare on a single revision compares it with its predecessor, here r1 against r2.
        LogTest.runMenu(log, "Compare");
        RevisionCompareTest.assertSides(log, "d.txt (r1) - d.txt (r2)", "sub/d.txt\nline 2\nline 3", "two");
    }

    /** The history and a compare of a file whose URL encodes its name (a space as %20); the compare is titled with the name as written. */
    @Test
    void propertyHistoryAndCompareOfANameWithASpace() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        // The space in the name is encoded in the URL, while the rows and the compare title must
        // still show the name as written.
        Path file = repos.workingCopy.resolve("a b.txt");
        Files.writeString(file, "one\n");
        repos.client.add(file.toString(), Depth.empty, false, false, false);
        repos.client.propertySetLocal(Set.of(file.toString()), "color", "red".getBytes(), Depth.empty, null, false);
        repos.commit("space");
        Files.writeString(file, "two\n");
        repos.commit("changed");
        Shell log = LogTest.openLog(repos, "a b.txt");
        // r2 is the add carrying the property and r3 is the content change.
        SetPropertyTest.select(RevisionCompareTest.table(log), "2");
        assertEquals(List.of("2 color red"), propertyHistory(log));
        SetPropertyTest.select(RevisionCompareTest.table(log), "3");
        LogTest.runMenu(log, "Compare");
        RevisionCompareTest.assertSides(log, "a b.txt (r2) - a b.txt (r3)", "one", "two");
    }

    /** Switch to Revision is enabled only for an item whose URL differs from the working item's current URL, and switches it. */
    @Test
    void switchToRevisionOfTheRenamedFile() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        // r2 writes "two" into a.txt and r3 moves it to renamed.txt, so r2 of renamed.txt lies at
        // a.txt.
        Files.writeString(repos.workingCopy.resolve("a.txt"), "two\n");
        repos.commit("second");
        repos.client.move(Set.of(repos.workingCopy.resolve("a.txt").toString()), repos.workingCopy.resolve("renamed.txt").toString(),
            false, false, false, false, true, null, null, null);
        repos.commit("renamed");
        TestStart.start().openProjectWindow(repos.workingCopy);
        LogWindow window = LogWindow.open(repos.workingCopy, repos.workingCopy.resolve("renamed.txt"), SvnClientFactory.DEFAULT);
        Shell log = window.getShell();
        SetPropertyTest.select(RevisionCompareTest.table(log), "3");
        ClientContext client = new ClientContext(new Authentication(log));
        // A fresh action is built for each selection, so isActive sees the selection current at
        // that point.
        assertFalse(new ExecuteCommandAction(window.getSelection(), null, client).isActive(), "the revision's URL is the working item's URL");
        SetPropertyTest.select(RevisionCompareTest.table(log), "2");
        assertTrue(new ExecuteCommandAction(window.getSelection(), null, client).isActive(), "r2 of renamed.txt lay at a.txt");
        LogTest.runMenu(log, "Switch to Revision");
        Path renamed = repos.workingCopy.resolve("renamed.txt");
        // The switch is awaited by polling the working file's URL; on failure the message shows
        // the URL or exception text that url returned.
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> url(repos, renamed).equals(repos.url + "/a.txt")), url(repos, renamed));
        // After the switch, renamed.txt holds r2's content.
        assertEquals("two\n", Files.readString(renamed));
    }

    @AfterEach
    void closeWindow() {
        // Reuses LogTest's cleanup through a throwaway instance.
        new LogTest().closeWindow();
    }

    /**
     * Returns the URL of the first Info, or the exception's text if info2 throws, so it can be
     * called inside a polling lambda that must not throw.
     */
    private static String url(TestRepos repos, Path path) {
        List<Info> infos = new ArrayList<>();
        try {
            repos.client.info2(path.toString(), null, null, Depth.empty, null, infos::add);
        } catch (Exception e) {
            return e.toString();
        }
        return infos.get(0).getUrl();
    }

    private static List<String> propertyHistory(Shell log) throws InterruptedException {
        LogTest.runMenu(log, "Property History");
        Shell history = RevisionCompareTest.waitForShell(log.getDisplay(), "Property History");
        List<String> rows = new ArrayList<>();
        for (TableItem item : SetPropertyTest.widgets(history, Table.class).get(0).getItems()) {
            rows.add(item.getText(0) + " " + item.getText(1) + " " + item.getText(2));
        }
        history.close();
        return rows;
    }
}
