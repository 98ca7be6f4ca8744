package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import talvatra.TreeModel.TreeNode;

/**
 * A {@link DetailsRendererBase} for rows of type T: the first column's icon (styleFor) and text
 * (writeDetails), and the text of the other columns (writeCell).
 */
public abstract class TreeRendererBase<T extends TreeRow> extends DetailsRendererBase {
    @Nullable
    public abstract Badge styleFor(@NotNull T row, @NotNull CellContext cellContext);

    public abstract void writeDetails(@NotNull T row, @NotNull CellContext cellContext, @NotNull DescriptionBuilder builder);

    public abstract void writeCell(@NotNull T row, @NotNull DescriptionBuilder builder);

    @Override
    @SuppressWarnings("unchecked")
    public Badge getDetails(@NotNull TreeNode node, @NotNull RenderContext renderContext) {
        return renderContext.getColumn() == 0 ? styleFor((T) node, new CellContext(0)) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void fillDetails(@NotNull TreeNode node, @NotNull RenderContext renderContext, @NotNull DescriptionBuilder builder) {
        if (renderContext.getColumn() == 0) {
            writeDetails((T) node, new CellContext(0), builder);
        } else {
            writeCell((T) node, builder);
        }
    }
}
