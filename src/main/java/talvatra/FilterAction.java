package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A command of the main view that opens a view of the selection: a gone + new pair (as
 * PairOperation.isPair decides) goes to performOnPair, a single selected file to performOnNode,
 * another single item, and each file of several items, to performOnEntry.
 */
public abstract class FilterAction extends TreeOperation {
    protected final WorkingCopy context;

    protected FilterAction(@NotNull MainView tree, @NotNull WorkingCopy workingCopy) {
        super(tree, workingCopy);
        this.context = workingCopy;
    }

    /** Called by the subclass once constructed. */
    protected void initialize() {
        setActive(true);
    }

    protected abstract boolean isSelectable(@NotNull OperationNodes nodes, @NotNull NodeSelection selection, @NotNull Attributes attributes);

    protected abstract void performOnNode(@NotNull MainView tree, @NotNull NodeSelection selection);

    protected abstract void performOnPair(@NotNull MainView tree, @NotNull OperationNodes nodes);

    protected abstract void performOnEntry(@NotNull MainView tree, @NotNull Attributes attributes);

    @Override
    protected final boolean isEnabledFor(OperationNodes nodes, NodeSelection selection) {
        return isSelectable(nodes, selection, attributesOf(nodes));
    }

    @Override
    protected final void performOnEntries(MainView tree, NodeSelection selection) {
        performOnSelection(tree, new OperationNodes(java.util.List.of()));
    }

    @Override
    protected final void performOnSelection(MainView tree, OperationNodes nodes) {
        final NodeSelection selection = tree.getSelection();
        if (PairOperation.isPair(nodes)) {
            performOnPair(tree, nodes);
        } else if (selection.matches(true)) {
            performOnNode(tree, selection);
        } else if (attributesOf(nodes).matches(false)) {
            performOnEntry(tree, attributesOf(nodes));
        } else {
            nodes.getNodes().stream().filter(Item::isFile).forEach(node -> performOnEntry(tree, new Attributes(node)));
        }
    }

    private static Attributes attributesOf(OperationNodes nodes) {
        return new Attributes(nodes.getCount() == 1 ? nodes.getNodes().get(0) : null);
    }
}
