/*
 * Keeps the typed rows of a TableView and, in a check-box table, sets each row's check box from
 * the table's flag column after every refresh.
 */
package talvatra;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table view of typed rows; with checkable set, each row has a check box showing the flag of
 * the table's {@link FlagAccessor} column.
 */
final class RowTable<T> extends TableView {
    private List<T> rows = List.of();
    /**
     * The flag column for the check boxes; null until such a column is added.
     */
    @Nullable
    private FlagAccessor flags;

    RowTable(boolean checkable, @NotNull Composite parent) {
        super(false, parent, checkable ? SWT.CHECK : SWT.NONE);
    }

    @Override
    public void addColumn(@NotNull LabelProvider column, boolean visible) {
        // Any column that is a FlagAccessor becomes the flag source; with several, the last one
        // added wins.
        if (column instanceof FlagAccessor accessor) {
            flags = accessor;
        }
        super.addColumn(column, visible);
    }

    @NotNull
    List<T> getRows() {
        return rows;
    }

    void setRows(@NotNull List<T> rows) {
        // Stores its own copy of the rows, so later changes to the caller's list do not reach the
        // table.
        this.rows = List.copyOf(rows);
        setItems(this.rows);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    T getSelectedRow() {
        final List<Object> selected = getSelectedItems();
        // Returns the first selected item, or null when nothing is selected.
        return selected.isEmpty() ? null : (T) selected.get(0);
    }

    void select(@NotNull T row) {
        setSelection(List.of(row));
    }

    void onDoubleClick(@NotNull Runnable listener) {
        getTable().addListener(SWT.DefaultSelection, e -> listener.run());
    }

    void addListener(@NotNull RowListener listener) {
        getTable().addListener(SWT.Selection, listener);
    }

    /** The title of the window showing the table. */
    @NotNull
    String getTitle() {
        return getControl().getShell().getText();
    }

    @Override
    public void refresh() {
        // Check states are set after the base refresh, which rebuilds the items.
        super.refresh();
        if (flags != null && !getTable().isDisposed()) {
            final TableItem[] items = getTable().getItems();
            final List<Object> shown = getShownItems();
            // Items and shown items are matched by index, so each check box gets the flag of the
            // row shown in that item.
            for (int i = 0; i < items.length; i++) {
                items[i].setChecked(flags.getValue(shown.get(i)));
            }
        }
    }
}
