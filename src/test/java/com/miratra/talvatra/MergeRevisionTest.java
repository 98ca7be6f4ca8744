package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * J21: Revision > Merge Revision in the log of a.txt, on a working copy at revision 2, merges the
 * change of revision 3 into the working file.
 */
class MergeRevisionTest {
    @Test
    void mergeRevisionChangesWorkingFile() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = LogTest.fourRevisions();
        repos.client.update(Set.of(repos.workingCopy.toString()), Revision.getInstance(2), Depth.infinity, false, false, false, false);
        Shell log = LogTest.openLog(repos, "a.txt");
        SetPropertyTest.select(RevisionCompareTest.table(log), "3");
        LogTest.runMenu(log, "Merge Revision");
        Path file = repos.workingCopy.resolve("a.txt");
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> text(file).equals("three\n")), "the change of r3 is merged: " + text(file));
    }

    static String text(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }
}
