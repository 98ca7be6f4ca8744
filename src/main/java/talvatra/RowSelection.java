/*
 * Offers the first selected row of a RowTable as the current row and forwards selection listeners
 * to the table.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The current (selected) row of a row table.
 */
final class RowSelection<T> {
    private final RowTable<T> table;

    private RowSelection(@NotNull RowTable<T> table) {
        this.table = table;
    }

    static <T> @NotNull RowSelection<T> forTable(@NotNull RowTable<T> table) {
        return new RowSelection<>(table);
    }

    @Nullable
    T getCurrent() {
        // With several rows selected, only the first counts.
        return table.getSelectedRow();
    }

    boolean isEmpty() {
        return getCurrent() == null;
    }

    void addListener(@NotNull Runnable listener) {
        table.addSelectionListener(listener);
    }
}
