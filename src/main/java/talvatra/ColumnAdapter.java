/*
 * Lets a MovePair column serve as a column of file-pair rows: the title, numeric flag, text and
 * ordering all come from the wrapped column, applied to each row's selected pair.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a column of move pairs in the smart-move table, for each row's chosen pair.
 */
final class ColumnAdapter<R extends FilePairRow> extends LabelProvider<R> {
    private final LabelProvider<MovePair> column;

    ColumnAdapter(@NotNull LabelProvider<MovePair> column) {
        super(column.getTitle());
        this.column = column;
    }

    @Override
    public @Nullable String getText(@NotNull R row) {
        // The text comes from the pair currently chosen in the row, so it follows that choice.
        return column.getText(row.getSelected());
    }

    @Override
    public boolean isNumeric() {
        return column.isNumeric();
    }

    @Override
    public int compare(@NotNull R first, @NotNull R second, boolean ascending) {
        // Orders rows by their chosen pairs, passing the ascending flag through unchanged.
        return column.compare(first.getSelected(), second.getSelected(), ascending);
    }
}
