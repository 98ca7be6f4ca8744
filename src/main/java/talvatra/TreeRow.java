package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A row of a {@link TreeControl}: the value it shows, its parent row, its child rows and its depth
 * (0 for a root).
 */
public class TreeRow implements TreeModel.TreeNode {
    private Object value;
    private TreeRow parent;
    private final List<TreeRow> children = new ArrayList<>();

    public TreeRow(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getItem() {
        return value;
    }

    @Override
    @Nullable
    public TreeRow getParent() {
        return parent;
    }

    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public List<TreeRow> getChildren() {
        return children;
    }

    /** A row grouping others (a description or a revision group) that has children. */
    public boolean isGroup() {
        return (value instanceof UpdateDescription || value instanceof RevisionGroup) && !children.isEmpty();
    }

    void addChild(TreeRow child) {
        child.parent = this;
        children.add(child);
    }
}
