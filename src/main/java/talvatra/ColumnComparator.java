package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table column whose cell text is a formatted value and whose rows sort on the values.
 */
public abstract class ColumnComparator<T> extends LabelProvider<T> {
    protected ColumnComparator(@NotNull String title) {
        super(title);
    }

    /** The cell text; subclasses that override getText need not give it. */
    @Nullable
    public String formatValue(@NotNull T row) {
        return null;
    }

    @Override
    @Nullable
    public String getText(@NotNull T row) {
        return formatValue(row);
    }

    /** The order of two rows; by their texts unless a subclass compares the values. */
    public int compareValues(@NotNull T first, @NotNull T second, boolean ascending) {
        return super.compare(first, second, ascending);
    }

    @Override
    public int compare(@NotNull T first, @NotNull T second, boolean ascending) {
        return compareValues(first, second, ascending);
    }

    /** The cell icon, none by default. */
    @Nullable
    public Badge getIcon(@NotNull T row) {
        return null;
    }

    /** The order of two rows as compare gives it; subclasses may compare the nodes otherwise. */
    public int compareNodes(@NotNull T first, @NotNull T second, boolean ascending) {
        return compareValues(first, second, ascending);
    }
}
