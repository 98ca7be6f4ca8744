package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The check-box column of a table: reads and writes each row's flag; the check box shows it, so
 * the cell has no text.
 */
abstract class FlagAccessor extends LabelProvider<Object> {
    protected FlagAccessor() {
        super("");
    }

    protected abstract void setValue(Object item, boolean value);

    protected abstract boolean getValue(Object item);

    @Override
    public String getText(@NotNull Object row) {
        return null;
    }

    @Override
    public int compare(@NotNull Object first, @NotNull Object second, boolean ascending) {
        return Comparators.applyOrder(Boolean.compare(getValue(first), getValue(second)), ascending);
    }

    /** Writes the flag the user set on a row of the table and shows the rows again. */
    FlagTableListener createAdapter(@NotNull RowTable<?> table) {
        return (row, checked) -> {
            setValue(row, checked);
            table.refresh();
        };
    }
}
