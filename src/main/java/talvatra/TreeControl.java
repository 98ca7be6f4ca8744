/*
 * Builds an SWT tree whose rows come from a TreeModel and whose cells are drawn by
 * DetailsRendererBase renderers. The constructor creates the columns and turns SWT selection
 * events into calls on the registered SelectionListeners. setRoots rebuilds every item: fill walks
 * the model depth-first, links each child TreeRow to its parent row and paints each cell. select
 * and getSelected map between TreeItems and nodes through the data stored on each item, so every
 * node the model creates must be a TreeRow.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import talvatra.TreeModel.TreeNode;

/**
 * A tree with columns over a {@link TreeModel}. Transaction rows get each cell from the column's
 * renderers (their texts joined by a space, the icon of the first); other rows get their first
 * cell from the row renderer.
 */
public final class TreeControl {
    private final Tree tree;
    private final TreeModel model;
    /**
     * One renderer array per column; the list's index is the column index used in fill.
     */
    private final List<DetailsRendererBase[]> columns;
    private final DetailsRendererBase rowRenderer;
    private final List<SelectionListener> listeners = new ArrayList<>();

    public TreeControl(@NotNull Composite parent, @NotNull TreeModel model, @NotNull List<String> titles,
                       @NotNull List<DetailsRendererBase[]> columns, @NotNull DetailsRendererBase rowRenderer) {
        // The tree allows multiple selection as soon as any one renderer of any column asks for
        // it; SWT fixes this style when the tree is created.
        boolean multi = false;
        for (DetailsRendererBase[] renderers : columns) {
            for (DetailsRendererBase renderer : renderers) {
                multi |= renderer.allowsMultipleSelection();
            }
        }
        this.tree = new Tree(parent, SWT.BORDER | SWT.FULL_SELECTION | (multi ? SWT.MULTI : SWT.SINGLE));
        this.model = model;
        this.columns = columns;
        this.rowRenderer = rowRenderer;
        tree.setHeaderVisible(true);
        for (String title : titles) {
            final TreeColumn column = new TreeColumn(tree, SWT.LEFT);
            column.setText(title);
            // A column titled exactly "Message" gets 320 pixels and every other column gets 120.
            column.setWidth(title.equals("Message") ? 320 : 120);
        }
        tree.addListener(SWT.Selection, e -> {
            // The loop runs over a copy, so a listener may register another listener while it is
            // being notified.
            for (SelectionListener listener : List.copyOf(listeners)) {
                listener.selectionChanged(this);
            }
        });
    }

    @NotNull
    public Tree getTree() {
        return tree;
    }

    public void addSelectionListener(@NotNull SelectionListener listener) {
        listeners.add(listener);
    }

    /** Shows the items as roots, each expanded one level, with all rows below them. */
    public void setRoots(@NotNull List<?> items) {
        // Redraw stays off while all items are removed and rebuilt, so the whole rebuild shows as
        // one repaint.
        tree.setRedraw(false);
        tree.removeAll();
        for (Object item : items) {
            final TreeItem treeItem = new TreeItem(tree, SWT.NONE);
            // The cast fails unless the model's createNode returns a TreeRow.
            fill(treeItem, (TreeRow) model.createNode(item));
            treeItem.setExpanded(true);
        }
        tree.setRedraw(true);
    }

    /** The row of the first selected item, null for none. */
    @Nullable
    public TreeNode getSelected() {
        final TreeItem[] selection = tree.getSelection();
        // The item data is the TreeRow that fill stored, so it can be returned as a node without a
        // lookup.
        return selection.length > 0 ? (TreeNode) selection[0].getData() : null;
    }

    /** Selects the node's item; with notify the selection listeners hear of it. */
    public void select(@NotNull TreeNode node, boolean notify) {
        final TreeItem item = find(tree.getItems(), node);
        // Nothing happens when the node has no item, or when that item is already the only
        // selected one; in that case no listener is notified.
        if (item == null || (tree.getSelectionCount() == 1 && tree.getSelection()[0] == item)) {
            return;
        }
        tree.setSelection(item);
        if (notify) {
            // SWT's setSelection sends no Selection event, so the event is fired by hand to reach
            // the listeners registered in the constructor.
            tree.notifyListeners(SWT.Selection, null);
        }
    }

    private void fill(TreeItem treeItem, TreeRow row) {
        treeItem.setData(row);
        final boolean entry = row.getValue() instanceof TransactionEntry;
        for (int i = 0; i < columns.size(); i++) {
            final CellContext context = new CellContext(i);
            final DescriptionBuilder text = new DescriptionBuilder();
            Badge icon = null;
            if (entry) {
                for (DetailsRendererBase renderer : columns.get(i)) {
                    // A space goes in only when text is already there: renderers writing "r12" and
                    // "Fix" give "r12 Fix", and if the first writes nothing the cell is just
                    // "Fix".
                    text.append(text.toString().isEmpty() ? "" : " ");
                    renderer.fillDetails(row, context, text);
                    // The icon comes from the first renderer that returns one; later renderers
                    // cannot replace it.
                    icon = icon != null ? icon : renderer.getDetails(row, context);
                }
            } else if (i == 0) {
                rowRenderer.fillDetails(row, context, text);
                icon = rowRenderer.getDetails(row, context);
            }
            treeItem.setText(i, text.toString());
            treeItem.setImage(i, icon != null ? icon.getImage() : null);
            // The cell's color is the style at offset 0 of the built text, or the default color
            // when that offset has none.
            final ColorStyle style = text.getStyleAt(0);
            treeItem.setForeground(i, style != null ? style.foreground() : null);
        }
        // Children are created and linked again on each fill, so a row gets its child rows only
        // while setRoots runs.
        for (Object child : model.getChildren(row)) {
            final TreeRow childRow = (TreeRow) model.createNode(child);
            row.addChild(childRow);
            fill(new TreeItem(treeItem, SWT.NONE), childRow);
        }
    }

    @Nullable
    private static TreeItem find(TreeItem[] items, TreeNode node) {
        for (TreeItem item : items) {
            // Nodes are matched by identity, not equals; the search is depth-first, and the first
            // match in that order wins.
            final TreeItem found = item.getData() == node ? item : find(item.getItems(), node);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
