package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The content of a {@link TreeControl}: the children of a node, the node made for an item, and
 * the order in which an item goes among its siblings.
 */
public interface TreeModel {
    /** A node of a tree control: its parent (null for a root) and the item it shows. */
    interface TreeNode {
        @Nullable
        TreeNode getParent();

        Object getItem();
    }

    /** The row a tree model creates for an item. */
    final class Result extends TreeRow {
        public Result(Object value) {
            super(value);
        }
    }

    @NotNull
    List getChildren(@NotNull TreeNode node);

    @NotNull
    TreeNode createNode(@NotNull Object item);

    /** Gives the node a new item; false when it already held that very item. */
    boolean setValue(@NotNull TreeNode node, @NotNull Object item);

    /** Below zero when the node's item goes before otherItem. */
    int compare(@NotNull TreeNode node, @NotNull Object otherItem);
}
