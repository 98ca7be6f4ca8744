package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A command of the main view that treats a pair of entries apart: two items of which one is gone
 * from disk or SVN (missing, deleted) and the other new to SVN (unversioned, added, replaced,
 * ignored) go to performOnPair, every other selection to performOnNode. The selection handed on
 * reads its nodes from the working copy's model.
 */
abstract class PairOperation extends TreeOperation {
    protected PairOperation(@NotNull MainView tree, @NotNull WorkingCopy workingCopy) {
        super(tree, workingCopy);
    }

    protected abstract boolean isApplicable(OperationNodes nodes, NodeSelection selection);

    protected abstract void performOnNode(MainView tree, @NotNull NodeSelection selection);

    protected abstract void performOnPair(MainView tree, OperationNodes nodes);

    /** Called by the subclass once constructed: computes whether the command applies. */
    protected void initialize() {
        updateState();
    }

    @Override
    protected final boolean isEnabledFor(OperationNodes nodes, NodeSelection selection) {
        return isApplicable(nodes, selection.withModel(workingCopy.getModel()));
    }

    @Override
    protected final void performOnEntries(MainView tree, NodeSelection selection) {
        performOnNode(tree, selection.withModel(workingCopy.getModel()));
    }

    @Override
    protected final void performOnSelection(MainView tree, OperationNodes nodes) {
        if (isPair(nodes)) {
            performOnPair(tree, nodes);
        } else {
            performOnNode(tree, tree.getSelection().withModel(workingCopy.getModel()));
        }
    }

    static boolean isPair(@NotNull OperationNodes nodes) {
        return nodes.isTwoEntries() && nodes.anyMatch(PairOperation::isGone) && nodes.anyMatch(PairOperation::isNew);
    }

    private static boolean isGone(Item item) {
        return item instanceof Entry entry && (entry.getStatusKind() == StatusKind.MISSING || entry.getStatusKind() == StatusKind.REMOVED);
    }

    private static boolean isNew(Item item) {
        return item instanceof Entry entry && (entry.getStatusKind() == StatusKind.UNVERSIONED || entry.getStatusKind() == StatusKind.ADDED
                                               || entry.getStatusKind() == StatusKind.REPLACED || entry.getStatusKind() == StatusKind.IGNORED);
    }
}
