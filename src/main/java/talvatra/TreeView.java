/*
 * Shows a working copy's directory hierarchy in a single-selection SWT tree and tracks which
 * directory is picked. The model is resolved from the root in the constructor. createControl
 * builds the widget and fills it; load can swap in a new model later and refill. Each item holds
 * its SvnNode as data. fill, select and the layout all use the tree field, so they may only run
 * after createControl has set it.
 */
package talvatra;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.subversion.javahl.ClientException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The versioned directories of a working copy as a tree to pick one from, the root selected at
 * first. It is its own view: it reports selection changes and shows a result.
 */
public final class TreeView {
    private final List<Runnable> listeners = new ArrayList<>();
    private WorkingCopySelection model;
    private Tree tree;

    public TreeView(@NotNull RootNode root) {
        // The model is ready before any widget exists, so createControl can fill the tree at once.
        this.model = new RootResolver(root).resolve(root.getPath());
    }

    /** The tree in a panel of the given preferred size. */
    @NotNull
    public Control createControl(@NotNull Composite parent, @NotNull Point size) {
        final Composite panel = new Composite(parent, SWT.NONE);
        // This layout always reports the given size as preferred and lets the tree fill the
        // panel's client area. It reads the field tree, which is set below, before any layout pass
        // runs.
        panel.setLayout(new Layout() {
            @Override
            protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
                return size;
            }

            @Override
            protected void layout(Composite composite, boolean flushCache) {
                tree.setBounds(composite.getClientArea());
            }
        });
        tree = new Tree(panel, SWT.SINGLE | SWT.BORDER);
        tree.addListener(SWT.Selection, e -> List.copyOf(listeners).forEach(Runnable::run));
        fill(model.getRoot().getPath());
        return panel;
    }

    @NotNull
    public TreeView getView() {
        return this;
    }

    @NotNull
    public WorkingCopySelection getModel() {
        return model;
    }

    public void addSelectionListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    @Nullable
    public SvnNode getSelectedNode() {
        // Null before createControl, after the widget is disposed, or unless exactly one item is
        // selected.
        if (tree == null || tree.isDisposed() || tree.getSelectionCount() != 1) {
            return null;
        }
        return (SvnNode) tree.getSelection()[0].getData();
    }

    /** Reads the status of the working copy at directory again and shows its directories. */
    public void load(@NotNull Path directory, @NotNull RootResolver resolver) {
        model = resolver.resolve(directory);
        try {
            // A model without a working copy is refreshed with the default client source; a
            // ClientException comes back out as an InvalidPathException.
            model.refresh(model.getWorkingCopy() != null ? model.getWorkingCopy().getClientSource() : SvnClientFactory.DEFAULT);
        } catch (ClientException e) {
            throw new InvalidPathException(e);
        }
        // The selection is read from the old items before fill removes them. Its path is then
        // selected again in the new tree, or the root when nothing was selected.
        final SvnNode selected = getSelectedNode();
        if (tree != null && !tree.isDisposed()) {
            fill(selected != null ? selected.getPath() : model.getRoot().getPath());
        }
    }

    /** Selects the result's node, if it is still there. */
    public void finish(@NotNull Result result) {
        if (result.node() != null && tree != null && !tree.isDisposed()) {
            // The search starts at the single root item that fill creates. If no item has that
            // path, the selection stays as it was.
            select(tree.getItem(0), result.node().getPath());
        }
    }

    private void fill(@NotNull RepoPath selection) {
        tree.removeAll();
        final TreeItem rootItem = new TreeItem(tree, SWT.NONE);
        add(rootItem, model.getRoot());
        select(rootItem, selection);
    }

    private void add(@NotNull TreeItem item, @NotNull SvnNode node) {
        item.setText(node.getName());
        item.setData(node);
        for (SvnNode child : node.getChildren()) {
            // Only children that can be recursed into get an item, and nothing below a skipped
            // child is shown.
            if (child.canRecurse()) {
                add(new TreeItem(item, SWT.NONE), child);
            }
        }
        item.setExpanded(true);
    }

    private void select(@NotNull TreeItem item, @NotNull RepoPath path) {
        // Paths are compared with equals. After a match the search stops going deeper below that
        // item, but the calling loop still goes on with its siblings.
        if (((SvnNode) item.getData()).getPath().equals(path)) {
            tree.setSelection(item);
            return;
        }
        for (TreeItem child : item.getItems()) {
            select(child, path);
        }
    }
}
