/*
 * Passes each check-box toggle of a RowTable's rows to a FlagTableListener, together with the row
 * and its new checked state.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * Hands the check-box clicks of a table's rows to a flag listener.
 */
final class RowListener implements Listener {
    private final RowTable<?> table;
    private final FlagTableListener flags;

    RowListener(@NotNull RowTable<?> table, @NotNull FlagTableListener flags) {
        this.table = table;
        this.flags = flags;
    }

    @Override
    public void handleEvent(Event e) {
        if (e.detail == SWT.CHECK && e.item instanceof TableItem item) {
            // Relies on the table's items matching the shown items in order, so the item's index
            // picks out its row.
            flags.flagChanged(table.getShownItems().get(table.getTable().indexOf(item)), item.getChecked());
        }
    }
}
