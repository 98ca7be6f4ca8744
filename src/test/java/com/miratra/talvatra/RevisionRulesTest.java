package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import talvatra.ActionContext;
import talvatra.BranchMap;
import talvatra.ClientContext;
import talvatra.CompareSelectionAction;
import talvatra.DiffOptions;
import talvatra.ExecuteCommandAction;
import talvatra.FileSelection;
import talvatra.MergeRevisionAction;
import talvatra.MergeInfoPath;
import talvatra.NodeInfo;
import talvatra.PathRevision;
import talvatra.RepoPath;
import talvatra.RepositoryUrl;
import talvatra.RevisionRef;
import talvatra.SvnClientFactory;
import talvatra.SvnTarget;
import talvatra.UpdateToRevisionAction;
import talvatra.WorkingCopyLock;

/**
 * The rules the revision actions rest on: when Compare, Merge Revision, Update to Revision and
 * Switch to Revision are enabled, and how a merge source is found in a trunk/branches layout.
 */
class RevisionRulesTest {
    private static final RepositoryUrl ROOT = RepositoryUrl.parse("file:///repo");

    /**
     * The components are named getUrl and getInfo so that the record's accessors serve as those
     * methods.
     */
    record Ref(RepositoryUrl getUrl, NodeInfo getInfo) implements RevisionRef {
    }

    /** Files and directories selected in a log; a path revision for items below ROOT/wc, at wcUrl. */
    record Selection(List<Ref> files, List<Ref> directories, RepositoryUrl wcUrl) implements FileSelection {
        public boolean isEmpty() {
            return files.isEmpty() && directories.isEmpty();
        }

        public List getItems(boolean deleted) {
            return getItems(true, true, deleted);
        }

        /**
         * Files come before directories, and the deleted flag is ignored.
         */
        public List getItems(boolean withFiles, boolean withDirectories, boolean deleted) {
            List<Ref> result = new ArrayList<>(withFiles ? files : List.of());
            result.addAll(withDirectories ? directories : List.of());
            return result;
        }

        /**
         * Every item counts as a revision, whatever fromNodes says.
         */
        public List getRevisions(boolean fromNodes) {
            return getItems(true, true, true);
        }

        public PathRevision getPathRevision(RevisionRef item) {
            // Items outside ROOT/wc give null. For example wc/a.txt maps to /tmp/wc/a.txt, paired
            // with wcUrl as the working item's URL.
            RepoPath local = item.getUrl().relativeTo(ROOT.resolve("wc"));
            return local != null ? new PathRevision(SvnTarget.forPath(java.nio.file.Path.of("/tmp/wc").resolve(local.asString())), wcUrl) : null;
        }

        public NodeInfo getNodeInfo(RevisionRef item) {
            return item.getInfo();
        }

        public ActionContext createSvnEnvironment() {
            return new ActionContext(SvnClientFactory.DEFAULT);
        }
    }

    static Ref ref(String path, long revision) {
        RepositoryUrl url = ROOT.resolve(path);
        // The NodeInfo carries only the revision and the URL at the root merge-info path; its
        // other fields are empty or null.
        return new Ref(url, new NodeInfo(revision, url, null, MergeInfoPath.ROOT, List.of(), null, null, null));
    }

    static Selection files(Ref... refs) {
        return new Selection(List.of(refs), List.of(), null);
    }

    @Test
    void compareEnablement() {
        assertTrue(compare(files(ref("wc/a.txt", 3))), "one file against its previous version");
        assertTrue(compare(files(ref("wc/a.txt", 3), ref("wc/b.txt", 2))), "two files");
        assertFalse(compare(files(ref("wc/a.txt", 0))), "revision 0 has no predecessor");
        assertFalse(compare(new Selection(List.of(ref("wc/a.txt", 3)), List.of(ref("wc/sub", 3), ref("wc", 2)), null)), "files mixed with directories");
        assertTrue(compare(new Selection(List.of(), List.of(ref("wc", 2)), null)), "one whole revision");
        assertFalse(compare(files()), "nothing selected");
    }

    @Test
    void mergeUpdateAndSwitchEnablement() throws Exception {
        // A ClientContext with null authentication is used, since only isActive is queried.
        ClientContext context = new ClientContext(null);
        assertTrue(new MergeRevisionAction(true, files(ref("wc/a.txt", 3)), null, context).isActive());
        assertFalse(new MergeRevisionAction(false, files(ref("wc/a.txt", 3)), null, context).isActive(), "blocked unless allowed");
        assertFalse(new MergeRevisionAction(true, files(ref("wc/a.txt", 3), ref("wc/a.txt", 2)), null, context).isActive(), "one revision only");

        TestRepos repos = new TestRepos();
        // The lock is on a fresh working copy and is expected to be free, so update enablement
        // rests on the selection alone.
        WorkingCopyLock lock = new WorkingCopyLock(repos.workingCopy, SvnClientFactory.DEFAULT);
        assertFalse(lock.isLocked());
        assertTrue(update(new Selection(List.of(), List.of(ref("wc", 2)), null), lock));
        assertFalse(update(new Selection(List.of(), List.of(ref("wc", 0)), null), lock), "revision 0");
        assertFalse(update(new Selection(List.of(), List.of(ref("other", 2)), null), lock), "outside the working copy");
        assertFalse(update(new Selection(List.of(), List.of(ref("wc", 2)), null), new WorkingCopyLock(repos.repository, SvnClientFactory.DEFAULT)),
            "a working copy that cannot be read counts as locked");

        Ref item = ref("wc/a.txt", 2);
        // Switch is enabled only when the item's URL differs from wcUrl: here they are equal, and
        // on the next line wcUrl is a branch URL.
        assertFalse(new ExecuteCommandAction(new Selection(List.of(item), List.of(), item.getUrl()), lock, context).isActive(), "already at the URL");
        assertTrue(new ExecuteCommandAction(new Selection(List.of(item), List.of(), ROOT.resolve("branches/b/a.txt")), lock, context).isActive());
    }

    @Test
    void mergeSourceInBranchLayout() {
        // The map is derived from a URL inside project/branches/b1. A path below that branch keys
        // as branches/b1, and the relative path src/a.txt resolves under project/trunk.
        BranchMap map = BranchMap.of(ROOT.resolve("project/branches/b1/src/a.txt"));
        assertEquals("branches/b1", BranchMap.keyOf(map.getBranch(ROOT.resolve("project/branches/b1/src"))));
        assertEquals(ROOT.resolve("project/trunk/src/a.txt"), map.resolve("trunk", RepoPath.parse("src/a.txt")));
        assertNull(BranchMap.of(ROOT.resolve("a.txt")), "no layout: the node's own URL is merged");
    }

    private static boolean compare(Selection selection) {
        // The URL formatter is toString and the diff callback does nothing, since only isActive is
        // read.
        return new CompareSelectionAction(selection, url -> url.toString(), null, DiffOptions.DEFAULT, operation -> { }, null).isActive();
    }

    private static boolean update(Selection selection, WorkingCopyLock lock) {
        return new UpdateToRevisionAction(selection, lock, new talvatra.Authentication(null)).isActive();
    }
}
