/*
 * Checks which items CommitPlan includes for a given set of selected paths in real working copies
 * built by TestRepos. Local changes are made on disk and through the SVN client, and then a
 * WorkingCopy is built and refreshed. plan turns relative paths into targets and calls
 * CommitPlan.create with fixed flags, so only showUnversioned varies between calls. items turns
 * each plan item into its toString text and sorts the list, so the checks do not depend on plan
 * order. The second test covers case-change detection and the rename repair on a case-sensitive
 * file system, where both come out as no-ops.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.types.Depth;
import org.junit.jupiter.api.Test;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

import talvatra.ActionContext;
import talvatra.Authentication;
import talvatra.CaseChangeChecker;
import talvatra.CaseChangeTracker;
import talvatra.CommitPlan;
import talvatra.NodeKind;
import talvatra.ProgressSink;
import talvatra.Repository;
import talvatra.StatusCallbackFactory;
import talvatra.SvnTarget;
import talvatra.WorkingCopy;

/**
 * The rules of CommitPlan (added parents come along, a deleted directory covers its items,
 * unversioned items only on demand, Unicode pairs marked) and the case-change tracking as it runs
 * on Linux.
 */
class CommitPlanTest {
    @Test
    void planTakesAddedParentsAndLetsADeletedDirectoryCoverItsItems() throws Exception {
        TestRepos repos = new TestRepos();
        Path wc = repos.workingCopy;
        Files.createDirectories(wc.resolve("new"));
        Files.writeString(wc.resolve("new/x.txt"), "x\n");
        // Adding with Depth.infinity schedules both new and new/x.txt for addition.
        repos.client.add(wc.resolve("new").toString(), Depth.infinity, false, false, false);
        // sub is scheduled for deletion with everything under it, so the plan must not list its
        // items separately.
        repos.client.remove(Set.of(wc.resolve("sub").toString()), false, false, null, null, null);
        Files.writeString(wc.resolve("a.txt"), "changed\n");
        Files.writeString(wc.resolve("u.txt"), "unversioned\n");
        // Runnable::run takes the place that display::asyncExec takes in the UI tests, so anything
        // handed off runs directly on the test thread.
        WorkingCopy workingCopy = new WorkingCopy(wc, new Authentication(null), Runnable::run, SVNClientImpl::newInstance);
        workingCopy.refresh();
        try (ActionContext environment = workingCopy.createSvnEnvironment()) {
            // Only new/x.txt and sub are selected, yet ADDED new appears because the file cannot
            // be committed without its added parent. sub stands alone as REMOVED sub.
            CommitPlan selected = plan(wc, workingCopy, environment, false, "new/x.txt", "sub");
            assertEquals(List.of("ADDED new", "ADDED new/x.txt", "REMOVED sub"), items(selected));
            assertTrue(selected.hasRelatedChanges(), "the added parent is a related change");

            // The empty path resolves to the working-copy root itself. It counts as a directory
            // and, at depth infinity, takes in every change. u.txt is still missing because
            // showUnversioned is false.
            CommitPlan whole = plan(wc, workingCopy, environment, false, "");
            assertEquals(List.of("ADDED new", "ADDED new/x.txt", "MODIFIED a.txt", "REMOVED sub"), items(whole));
            assertTrue(plan(wc, workingCopy, environment, true, "").getItems().stream().anyMatch(item -> item.toString().equals("UNVERSIONED u.txt")));

            CommitPlan modified = plan(wc, workingCopy, environment, false, "a.txt");
            assertEquals(List.of("MODIFIED a.txt"), items(modified));
            assertFalse(modified.hasRelatedChanges());
            // A plan for a plain modification affects exactly the one target that was passed in.
            assertEquals(Set.of(workingCopy.getNodeFactory().create(wc.resolve("a.txt"), NodeKind.FILE).getTarget()), modified.getAffectedPaths());

            // names equal once Unicode-normalized are marked (where names get normalized, or in developer mode)
            Files.writeString(wc.resolve("\u00e9.txt"), "composed\n");
            // The two names differ in bytes (a precomposed é against an e followed by a combining
            // acute) but are equal once Unicode-normalized. On a case-sensitive Linux file system
            // both files exist side by side.
            Files.writeString(wc.resolve("e\u0301.txt"), "decomposed\n");
            // A system property is visible to the whole JVM, so it is cleared in finally to keep
            // later tests from running in developer mode.
            System.setProperty("debug.developer", "true");
            try {
                // The filter keeps exactly the two é files, one matched by its trailing combining
                // mark and one by its leading precomposed é. Both must come back as
                // UnicodePairIssue items.
                assertEquals(List.of("UnicodePairIssue", "UnicodePairIssue"), plan(wc, workingCopy, environment, true, "").getItems().stream()
                        .filter(item -> item.getRef().getTarget().getName().endsWith("\u0301.txt") || item.getRef().getTarget().getName().startsWith("\u00e9"))
                        .map(item -> item.getClass().getSimpleName()).toList());
            } finally {
                System.clearProperty("debug.developer");
            }
        }
    }

    @Test
    void caseOnlyRenamesArePairedOnlyWhereNamesIgnoreCase() throws Exception {
        TestRepos repos = new TestRepos();
        Path wc = repos.workingCopy;
        // On a case-sensitive file system this rename leaves the versioned a.txt missing and
        // creates an unrelated unversioned A.txt.
        Files.move(wc.resolve("a.txt"), wc.resolve("A.txt"));
        Files.writeString(wc.resolve("b.txt"), "changed\n");
        WorkingCopy workingCopy = new WorkingCopy(wc, new Authentication(null), Runnable::run, SVNClientImpl::newInstance);
        workingCopy.refresh();
        try (ActionContext environment = workingCopy.createSvnEnvironment()) {
            SvnTarget root = workingCopy.getNodeFactory().create(wc, NodeKind.DIR).getTarget();
            // The checker scans the root at depth INFINITY and reports missing paths that it would
            // pair with a case-only rename. Here it must find none.
            List<String> missing = new CaseChangeChecker(environment.getOperationContext(), workingCopy.getNodeFactory(), List.of(root), talvatra.Depth.INFINITY)
                    .collectStatus(StatusCallbackFactory.DEFAULT, true);
            assertFalse(CaseChangeTracker.isCaseChangeSupported());
            assertEquals(List.of(), missing, "on a case-sensitive file system a.txt and A.txt are two files");
            // Selecting A.txt with unversioned items shown gives only the unversioned file, not a
            // rename.
            assertEquals(List.of("UNVERSIONED A.txt"), items(plan(wc, workingCopy, environment, true, "A.txt")));

            // the repair renames through a temporary name; on Linux the versioned name is the name on disk
            SvnTarget b = workingCopy.getNodeFactory().create(wc.resolve("b.txt"), NodeKind.FILE).getTarget();
            // The repair returns the path it leaves the file at. Here that is b.txt unchanged, and
            // the content written above must survive the round trip through the temporary name.
            assertEquals(wc.resolve("b.txt"), CaseChangeTracker.renameToCanonicalCase(b, environment.getOperationContext()));
            assertEquals("changed\n", Files.readString(wc.resolve("b.txt")));
            // Files.list holds a directory handle, so the stream is closed by try-with-resources.
            try (var files = Files.list(wc)) {
                assertTrue(files.noneMatch(file -> file.toString().endsWith(".talvatra")), "the temporary name is gone");
            }
        }
    }

    /**
     * The node kind is decided from the disk at call time. Files.isDirectory is false for a path
     * that no longer exists, so such a path is passed as FILE.
     */
    private static CommitPlan plan(Path wc, WorkingCopy workingCopy, ActionContext environment, boolean showUnversioned, String... paths) {
        List<SvnTarget> targets = new java.util.ArrayList<>();
        for (String path : paths) {
            Path local = wc.resolve(path);
            targets.add(workingCopy.getNodeFactory().create(local, Files.isDirectory(local) ? NodeKind.DIR : NodeKind.FILE).getTarget());
        }
        return CommitPlan.create(targets, workingCopy.getNodeFactory(), talvatra.Depth.INFINITY, false, false, false, true, false, false, false, showUnversioned,
                null, environment.getOperationContext(), Repository.NONE, ProgressSink.NONE);
    }

    private static List<String> items(CommitPlan plan) {
        // Sorting the toString texts makes the expected lists independent of the order CommitPlan
        // produces.
        return plan.getItems().stream().map(Object::toString).sorted().toList();
    }
}
