/*
 * Uses the log window's Merge Revision command to merge one revision into the working copy and
 * checks the file's content afterwards. The first test rolls a working copy back to r2 and merges
 * r3 into the clean a.txt. It then shows that merging r4 into the now-changed file happens only
 * after Allow Merge with Local Changes is switched on. The second test selects a changed path in
 * the tree of a branched repository and merges its change into a separate checkout. The AfterEach
 * closes the project window the same way LogTest does.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import talvatra.LogWindow;
import talvatra.SvnClientFactory;

/**
 * Revision > Merge Revision in the log of a.txt, on a working copy at revision 2, merges the
 * change of revision 3 into the clean working file; that of revision 4 into the changed file only
 * while Allow Merge with Local Changes (ToggleFlagAction, a check item) is switched on.
 */
class MergeRevisionTest {
    @Test
    void mergeRevisionChangesWorkingFile() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = LogTest.fourRevisions();
        // Back at r2, a.txt reads "two" and has no local change.
        repos.client.update(Set.of(repos.workingCopy.toString()), Revision.getInstance(2), Depth.infinity, false, false, false, false);
        Shell log = LogTest.openLog(repos, "a.txt");
        SetPropertyTest.select(RevisionCompareTest.table(log), "3");
        Path file = repos.workingCopy.resolve("a.txt");
        // One toggle leaves the item unchecked, so the flag starts switched on.
        LogTest.runMenu(log, "Allow Merge with Local Changes");
        assertFalse(LogTest.menuItem(log, "Allow Merge with Local Changes").getSelection(), "a check item, now off");
        LogTest.runMenu(log, "Merge Revision");
        // Merging r3 into the clean file gives r3's content.
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> text(file).equals("three\n")), "the change of r3 is merged: " + text(file));
        SetPropertyTest.select(RevisionCompareTest.table(log), "4");
        LogTest.runMenu(log, "Merge Revision");
        // No change is expected here, so there is nothing to wait for. Events are pumped for two
        // seconds, sleeping 10 ms whenever the queue is empty, to give any merge time to land.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
            if (!log.getDisplay().readAndDispatch()) Thread.sleep(10);
        }
        assertEquals("three\n", text(file), "no merge into the changed file while not allowed");
        // The second toggle switches the flag back on.
        LogTest.runMenu(log, "Allow Merge with Local Changes");
        assertTrue(LogTest.menuItem(log, "Allow Merge with Local Changes").getSelection());
        LogTest.runMenu(log, "Merge Revision");
        // With local changes allowed, r4's change goes into the file that already holds r3's
        // content.
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> text(file).equals("four\n")), "the change of r4 is merged: " + text(file));
    }

    /** A changed path picked in the tree (feature/d.txt of r4) merges its own change into the working copy of sub's d.txt. */
    @Test
    void mergeChangedPathIntoMatchingWorkingItem() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = LogTest.branched();
        // A second checkout, of /sub only, placed beside the main working copy.
        Path sub = repos.workingCopy.resolveSibling("sub");
        repos.client.checkout(repos.url + "/sub", sub.toString(), Revision.HEAD, Revision.HEAD, Depth.infinity, false, false);
        TestStart.start().openProjectWindow(sub);
        // The log of d.txt within that checkout.
        Shell log = LogWindow.open(sub, sub.resolve("d.txt"), SvnClientFactory.DEFAULT).getShell();
        SetPropertyTest.select(RevisionCompareTest.table(log), "4");
        Tree tree = SetPropertyTest.widgets(log, Tree.class).get(0);
        // In r4's tree, root "/" has the folders feature and sub in sorted order, so the first
        // grandchild is feature/d.txt. setSelection fires no event, so Selection is fired by hand.
        tree.setSelection(tree.getItem(0).getItem(0).getItem(0));
        tree.notifyListeners(SWT.Selection, new Event());
        LogTest.runMenu(log, "Merge Revision");
        // The checkout's d.txt started as "two" and takes feature/d.txt's r4 content, "four".
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> text(sub.resolve("d.txt")).equals("four\n")), text(sub.resolve("d.txt")));
    }

    @AfterEach
    void closeWindow() {
        new LogTest().closeWindow();
    }

    /**
     * Returns the exception text instead of throwing, so the helper fits inside waitFor conditions
     * and assertion messages.
     */
    static String text(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }
}
