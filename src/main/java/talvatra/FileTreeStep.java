/*
 * Shows the commit's change sets as a tree. Each load builds one top-level item per change set,
 * named after its working-copy root, then an item for every changed path and for any ancestor not
 * yet shown. apply only calls done, so the step changes no state. createControl must run before
 * load, which fills the tree it creates.
 */
package talvatra;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

/**
 * Commit step showing the chosen changes as a directory tree; it applies when directories are
 * among them.
 */
public final class FileTreeStep extends CommitStateStep {
    private Tree tree;

    public FileTreeStep(@NotNull CommitDialog dialog, @NotNull AppContext context, @NotNull UiExecutor uiExecutor,
                        @NotNull EnvironmentFactory environmentFactory, ViewSettings viewSettings, ViewHelper viewHelper,
                        @NotNull Executor executor, @NotNull Authentication authentication) {
    }

    @Override
    @NotNull
    public String getStepId() {
        return "tree";
    }

    @Override
    @NotNull
    public String getTitle() {
        return CommitTexts.getTreeTitle();
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        tree = new Tree(parent, SWT.BORDER);
        return tree;
    }

    @Override
    public boolean isApplicable(@NotNull CommitState state) {
        // True if any operation in any change set refers to a directory; a state whose changes are
        // all files skips this step.
        return state.getChangeSets().stream().anyMatch(set -> set.getChanges().stream().anyMatch(op -> op.getRef().isDirectory()));
    }

    @Override
    public void load(@NotNull CommitState state) {
        // Clearing first lets load run again, for instance after the user goes back, without
        // duplicating items.
        tree.removeAll();
        for (CommitChangeSet changeSet : state.getChangeSets()) {
            final TreeItem root = new TreeItem(tree, SWT.NONE);
            root.setText(changeSet.getRoot().getWorkingCopyRoot().getDisplayName());
            // The map is new for each change set, so the same path under two roots gets two items.
            // The root entry ends the recursion in itemOf.
            final Map<RepoPath, TreeItem> items = new HashMap<>();
            items.put(MergeInfoPath.ROOT, root);
            for (Operation operation : changeSet.getChanges()) {
                itemOf(operation.getRef().getRepoPath(), items);
            }
            root.setExpanded(true);
        }
    }

    /**
     * Creates missing ancestors first by recursing on the parent path; a path with no parent hangs
     * under the root. With only the root known, a/b/c creates a, then a/b, then a/b/c, expanding
     * each parent.
     */
    private static TreeItem itemOf(RepoPath path, Map<RepoPath, TreeItem> items) {
        TreeItem item = items.get(path);
        if (item == null) {
            final TreeItem parent = itemOf(path.getParent() != null ? path.getParent() : MergeInfoPath.ROOT, items);
            item = new TreeItem(parent, SWT.NONE);
            item.setText(path.getName());
            parent.setExpanded(true);
            items.put(path, item);
        }
        return item;
    }

    @Override
    public void apply(@NotNull CommitState state, @NotNull Runnable done) {
        done.run();
    }
}
