package talvatra;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the selected credentials from the table's list (the store follows on save); enabled
 * while rows are selected.
 */
final class DeleteCredentialsAction extends SelectionAction {
    private final CredentialsTable owner;

    DeleteCredentialsAction(@NotNull CredentialsTable owner, @NotNull TableSelection selection) {
        super(selection);
        this.owner = owner;
    }

    @Override
    protected boolean isSelectableItem(@NotNull Object selection) {
        return ((TableSelection) selection).size() > 0;
    }

    @Override
    protected void removeSelected(@NotNull Object selection) {
        owner.entries.removeAll(((TableSelection) selection).getItems());
        owner.table.setSelection(Collections.emptyList());
    }
}
