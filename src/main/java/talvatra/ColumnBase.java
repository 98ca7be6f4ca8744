/*
 * A numeric table column built on one abstract rank value per row: the cell text is that value's
 * decimal string, and rows compare by it.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A numeric column: rows show and sort by their rank value.
 */
public abstract class ColumnBase<T> extends LabelProvider<T> {
    protected ColumnBase(@NotNull String title) {
        super(title);
    }

    /**
     * Called for each cell text and twice for each comparison.
     */
    protected abstract long getRankValue(T row);

    @Override
    public @Nullable String getText(@NotNull T row) {
        return String.valueOf(getRankValue(row));
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    @Override
    public int compare(@NotNull T first, @NotNull T second, boolean ascending) {
        // Long.compare cannot overflow the way subtracting two far-apart values could;
        // Comparators.applyOrder then applies the direction.
        return Comparators.applyOrder(Long.compare(getRankValue(first), getRankValue(second)), ascending);
    }
}
