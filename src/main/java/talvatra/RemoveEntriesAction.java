/*
 * Action that removes the selected rows from an SslSection's entry list and then clears the table
 * selection. It is selectable only when the base check passes and at least one row is selected.
 * The Object overrides cast to TableSelection and forward.
 */
package talvatra;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class RemoveEntriesAction extends SelectionAction {
    final SslSection owner;

    RemoveEntriesAction(final SslSection owner, final TableSelection selection) {
        super(selection);
        this.owner = owner;
    }

    @Override
    protected boolean isSelectable(@NotNull final TableSelection selection) {
        return super.isSelectable(selection) && selection.size() > 0;
    }

    protected void removeEntries(@NotNull final TableSelection selection) {
        this.owner.entries.removeAll(selection.getItems());
        // The selection is emptied after removal so that it no longer refers to entries that are
        // gone from the list.
        this.owner.table.setSelection(Collections.emptyList());
    }

    @Override
    protected void removeSelected(@NotNull final Object selection) {
        this.removeEntries((TableSelection) selection);
    }

    @Override
    protected boolean isSelectableItem(@NotNull final Object selection) {
        return this.isSelectable((TableSelection) selection);
    }
}
