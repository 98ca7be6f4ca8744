package talvatra;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.subversion.javahl.ClientException;
import org.jetbrains.annotations.NotNull;

/**
 * A command on the main view's selection. Its nodes are the selected files, or the shown directory
 * when no file is selected, as nodes of the working copy's model read at that moment; the
 * selection's entries are handed on as they are.
 */
public abstract class TreeOperation extends ColumnFactoryBase {
    protected final MainView tree;
    protected final WorkingCopy workingCopy;

    protected TreeOperation(@NotNull MainView tree, @NotNull WorkingCopy workingCopy) {
        this.tree = tree;
        this.workingCopy = workingCopy;
    }

    protected abstract boolean isEnabledFor(OperationNodes nodes, NodeSelection selection);

    protected abstract void performOnEntries(MainView tree, NodeSelection selection);

    protected abstract void performOnSelection(MainView tree, OperationNodes nodes);

    /** Enables the command when it applies to the current selection. */
    public void updateState() {
        setActive(isEnabledFor(getNodes(true), tree.getSelection()));
    }

    @Override
    public void perform() {
        final OperationNodes nodes = getNodes();
        final NodeSelection selection = tree.getSelection();
        setActive(isEnabledFor(nodes, selection));
        if (!isActive()) {
            return;
        }
        if (nodes.getCount() > 0) {
            performOnSelection(tree, nodes);
        } else {
            performOnEntries(tree, selection);
        }
    }

    @NotNull
    protected OperationNodes getNodes() {
        return getNodes(false);
    }

    /** With shared, the status read may be the one that other rules read in this UI turn. */
    @NotNull
    private OperationNodes getNodes(boolean shared) {
        try {
            if (shared) {
                workingCopy.refreshShared();
            } else {
                workingCopy.refresh();
            }
        } catch (ClientException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        final NodeSelection selection = tree.getSelection();
        final WorkingCopySelection model = workingCopy.getModel();
        final List<SvnNode> nodes = new ArrayList<>();
        for (Path path : selection.isEmpty() ? List.of(selection.getDirectory()) : selection.getPaths()) {
            final RepoPath relative = model.relativize(path);
            final SvnNode node = relative != null ? model.getNode(relative) : null;
            if (node != null) {
                nodes.add(node);
            }
        }
        return new OperationNodes(nodes);
    }
}
