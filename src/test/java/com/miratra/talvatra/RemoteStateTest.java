/*
 * Tests the remote-state view in a fixed order through OrderAnnotation. The first test commits
 * from a second checkout so the first working copy falls behind, then opens the dialog from the
 * menu and walks its tree. The later two tests build WorkingCopy objects directly and call the
 * static grouping and loading methods without the menu. Only the first test resets the settings
 * root and starts the app, and the later ones reuse the current Display when there is one. names
 * sorts entry names so that assertions do not depend on the order of children.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import talvatra.Authentication;
import talvatra.EntryGroup;
import talvatra.MergeInfoPath;
import talvatra.NodeSelection;
import talvatra.PathSetEntry;
import talvatra.RemoteEntry;
import talvatra.RemoteStateDialog;
import talvatra.RemoteStateModel;
import talvatra.RemoteStateRefreshAction;
import talvatra.SvnClientFactory;
import talvatra.WorkingCopy;

/** View > Refresh Remote State shows what changed in the repository since the working copy's revision. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteStateTest {
    @Test
    @Order(1)
    void showsTheItemsCommittedFromAnotherWorkingCopy() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        // wc2 is a second checkout beside the working copy, and commits made from it move the
        // repository past the first working copy's revision.
        Path other = repos.checkout(repos.workingCopy.resolveSibling("wc2"));
        Files.writeString(other.resolve("a.txt"), "changed elsewhere\n");
        Files.writeString(other.resolve("new.txt"), "new\n");
        repos.client.add(other.resolve("new.txt").toString(), Depth.empty, false, false, false);
        // The message callback returns "second", and this commit becomes r2, holding the edit of
        // a.txt and the added new.txt.
        repos.client.commit(Set.of(other.toString()), Depth.infinity, false, false, null, null, info -> "second", null);
        // The one-element array lets the lambda hand the last-changed author out, since a local
        // captured by a lambda must be effectively final.
        String[] author = new String[1];
        repos.client.info2(other.resolve("a.txt").toString(), Revision.WORKING, Revision.WORKING, Depth.empty, null,
                info -> author[0] = info.getLastChangedAuthor());

        Talvatra app = TestStart.start();
        app.openProjectWindow(repos.workingCopy);
        Display display = Display.getCurrent();
        Shell window = null;
        // The project window is taken as the last shell in the display's list that has a menu bar.
        for (Shell shell : display.getShells()) {
            window = shell.getMenuBar() != null ? shell : window;
        }
        LogTest.runMenu(window, "Refresh Remote State");
        Shell dialog = null;
        // Dispatches events, sleeping 10 ms whenever the queue is empty, and scans the shells by
        // title until the dialog appears or 60 seconds pass.
        for (long end = System.currentTimeMillis() + 60_000; dialog == null && System.currentTimeMillis() < end; ) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
            for (Shell shell : display.getShells()) {
                if (shell.getText().equals(RemoteStateDialog.TITLE)) {
                    dialog = shell;
                }
            }
        }
        assertNotNull(dialog, "the remote state window opens");
        Map<String, String> changed = new HashMap<>();
        // This is a breadth-first walk: each visited item appends its children to the list being
        // iterated, so the index loop reaches every level. A for-each over the same list would
        // fail on the concurrent modification.
        List<TreeItem> items = new ArrayList<>(List.of(((Tree) dialog.getChildren()[0]).getItems()));
        for (int i = 0; i < items.size(); i++) {
            TreeItem item = items.get(i);
            items.addAll(List.of(item.getItems()));
            // Rows with an empty column 1 (the change kind) are skipped. Each changed row is keyed
            // by its name and joins columns 1, 2 (with an r prefix), 3 and 5.
            if (!item.getText(1).isEmpty()) {
                changed.put(item.getText(0), item.getText(1) + " r" + item.getText(2) + " " + item.getText(3) + " " + item.getText(5));
            }
        }
        // 18 and 4 are the byte lengths of "changed elsewhere\n" and "new\n", so column 5 is
        // checked as the size and column 3 as the author read above.
        assertEquals(Map.of("a.txt", "changed r2 " + author[0] + " 18", "new.txt", "new r2 " + author[0] + " 4"), changed);
    }

    @Test
    @Order(2)
    void groupsPathsPerWorkingCopyAndKeepsDirectoriesInTheTree() throws Exception {
        // There is no new settings root here; the test relies on running after the first one and
        // creates a Display only if none is current.
        TestRepos repos = new TestRepos();
        // Copies /sub to /branch and then switches the working copy's sub directory to it, so sub
        // becomes a switched subtree with a URL of its own.
        repos.client.copy(List.of(new org.apache.subversion.javahl.types.CopySource(repos.url + "/sub", Revision.HEAD, Revision.HEAD)),
                repos.url + "/branch", false, false, false, null, info -> "branch", null);
        repos.client.doSwitch(repos.workingCopy.resolve("sub").toString(), repos.url + "/branch", Revision.HEAD, Revision.HEAD,
                Depth.infinity, false, false, false, false);
        Display display = Display.getCurrent() != null ? Display.getCurrent() : new Display();
        // Runnable::run makes handed-off work run at once on this thread, so refresh() has filled
        // the model before it is read.
        WorkingCopy workingCopy = new WorkingCopy(repos.workingCopy, new Authentication(new Shell(display)), Runnable::run, SvnClientFactory.DEFAULT);
        workingCopy.refresh();

        // sub/d.txt lies in the switched sub and a.txt in the root. The expected map keys each
        // group by its target's repository path ("" for the root) and lists the entries as
        // path@DEPTH.
        List<?> groups = RemoteStateRefreshAction.groupByEntry(workingCopy.getModel(), List.of(
                new PathSetEntry(MergeInfoPath.parse("sub/d.txt"), talvatra.Depth.INFINITY),
                new PathSetEntry(MergeInfoPath.parse("a.txt"), talvatra.Depth.IMMEDIATES)), false);
        Map<String, String> byWorkingCopy = new HashMap<>();
        for (Object group : groups) {
            byWorkingCopy.put(((EntryGroup) group).target.getRepoPath().asString(), ((EntryGroup) group).entries.toString());
        }
        assertEquals(Map.of("", "[a.txt@IMMEDIATES]", "sub", "[sub/d.txt@INFINITY]"), byWorkingCopy, "each path goes to the working copy it lies in");

        // Loading for sub with no selected statuses must give a model rooted at the switched tree
        // whose only child is d.txt.
        RemoteStateModel model = RemoteStateDialog.load(workingCopy,
                new NodeSelection(repos.workingCopy, repos.workingCopy.resolve("sub"), List.of()), new Authentication(new Shell(display)));
        assertNotNull(model, "the switched directory has a tree of its own");
        assertEquals(List.of("d.txt"), names(model.getChildren(model.getRootEntry())));
    }

    @Test
    @Order(3)
    void readingOneFileKeepsItsAncestorsInTheTree() throws Exception {
        TestRepos repos = new TestRepos();
        Display display = Display.getCurrent() != null ? Display.getCurrent() : new Display();
        WorkingCopy workingCopy = new WorkingCopy(repos.workingCopy, new Authentication(new Shell(display)), Runnable::run, SvnClientFactory.DEFAULT);
        List<org.apache.subversion.javahl.types.Status> selected = new ArrayList<>();
        // Status at Depth.empty on sub/d.txt collects just that file's status, which the
        // NodeSelection then passes as the selection below sub.
        repos.client.status(repos.workingCopy.resolve("sub/d.txt").toString(), Depth.empty, false, true, false, false, null, (p, s) -> selected.add(s));

        RemoteStateModel model = RemoteStateDialog.load(workingCopy,
                new NodeSelection(repos.workingCopy, repos.workingCopy.resolve("sub"), selected), new Authentication(new Shell(display)));
        assertNotNull(model, "the directory of the file is reached from the root");
        assertEquals("sub", model.getRootEntry().getName());
        assertEquals(List.of("d.txt"), names(model.getChildren(model.getRootEntry())));
        // A model at ROOT built from the working copy's own model shows what loading the selection
        // brought in; its root is expected to list only sub.
        RemoteStateModel rootModel = new RemoteStateModel(MergeInfoPath.ROOT,
                talvatra.RemoteStateMap.build(workingCopy.getModel(), workingCopy.getModel().getRoot()), new talvatra.ProgressReporter(() -> false));
        assertEquals(List.of("sub"), names(rootModel.getChildren(rootModel.getRootEntry())), "only the file's ancestors were read besides it");
    }

    private static List<String> names(RemoteEntry[] entries) {
        List<String> result = new ArrayList<>();
        for (RemoteEntry entry : entries) {
            result.add(entry.getName());
        }
        // Sorting with a null comparator uses the natural String order.
        result.sort(null);
        return result;
    }
}
