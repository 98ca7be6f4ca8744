package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * change of revision 3 into the working file; not while Allow Merge with Local Changes (J25,
 * ToggleFlagAction) is switched off.
 */
class MergeRevisionTest {
    @Test
    void mergeRevisionChangesWorkingFile() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = LogTest.fourRevisions();
        repos.client.update(Set.of(repos.workingCopy.toString()), Revision.getInstance(2), Depth.infinity, false, false, false, false);
        Shell log = LogTest.openLog(repos, "a.txt");
        SetPropertyTest.select(RevisionCompareTest.table(log), "3");
        Path file = repos.workingCopy.resolve("a.txt");
        LogTest.runMenu(log, "Allow Merge with Local Changes");
        LogTest.runMenu(log, "Merge Revision");
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
            if (!log.getDisplay().readAndDispatch()) Thread.sleep(10);
        }
        assertEquals("two\n", text(file), "no merge while not allowed");
        LogTest.runMenu(log, "Allow Merge with Local Changes");
        LogTest.runMenu(log, "Merge Revision");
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
