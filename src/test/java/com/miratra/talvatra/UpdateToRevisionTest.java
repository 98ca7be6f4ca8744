/*
 * Builds a repository with four revisions through LogTest and opens the working copy's log. It
 * selects revision 2 and runs Update to Revision, and a timer answers the question by clicking its
 * Update button. CompareTest.waitFor then polls until a.txt has its old text and e.txt is removed.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Revision > Update to Revision in the log of the working copy asks, then updates the working
 * copy to the selected revision.
 */
class UpdateToRevisionTest {
    @Test
    void updateToRevisionTwo() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = LogTest.fourRevisions();
        Shell log = LogTest.openLog(repos, "");
        SetPropertyTest.select(RevisionCompareTest.table(log), "2");
        // The click is scheduled before runMenu because the question box opens while the menu
        // command runs. After 500 ms the click goes to the newest shell above the log.
        log.getDisplay().timerExec(500, () -> SetPropertyTest.click(SetPropertyTest.button(RevisionCompareTest.lastShell(log), "Update")));
        LogTest.runMenu(log, "Update to Revision");
        Path file = repos.workingCopy.resolve("a.txt");
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> MergeRevisionTest.text(file).equals("two\n")), "a.txt has its revision-2 text");
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> !Files.exists(repos.workingCopy.resolve("e.txt"))), "e.txt (added in r4) is gone");
    }
}
