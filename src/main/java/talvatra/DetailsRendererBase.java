package talvatra;

import org.jetbrains.annotations.NotNull;

import talvatra.TreeModel.TreeNode;

/**
 * Renders one column of a {@link TreeControl}: the icon and the text of a row's cell.
 */
public abstract class DetailsRendererBase {
    /** The cell's icon; null for none. */
    public abstract Badge getDetails(@NotNull TreeNode node, @NotNull RenderContext renderContext);

    public abstract void fillDetails(@NotNull TreeNode node, @NotNull RenderContext renderContext, @NotNull DescriptionBuilder builder);

    public Badge getDetails(@NotNull TreeRow row, @NotNull CellContext cellContext) {
        return getDetails((TreeNode) row, (RenderContext) cellContext);
    }

    public void fillDetails(@NotNull TreeRow row, @NotNull CellContext cellContext, @NotNull DescriptionBuilder builder) {
        fillDetails((TreeNode) row, (RenderContext) cellContext, builder);
    }

    /** Whether several rows may be selected at once in a tree showing this column. */
    public boolean allowsMultipleSelection() {
        return false;
    }
}
