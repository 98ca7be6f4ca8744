/*
 * Keeps its enabled state in step with the credentials table selection. The constructor registers
 * for selection changes and sets the initial state, and refresh decides whether the action is
 * active. perform checks that state again before asking the password store for the selected
 * entry's password, then shows it in a message over the authentication window.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the saved password of the one selected credential in a message; enabled when exactly one
 * row with a saved password is selected.
 */
final class ShowPasswordAction extends ColumnFactoryBase {
    private final PasswordStore passwords;
    private final TableSelection selection;
    private final Authentication parent;

    ShowPasswordAction(@NotNull CredentialsTable table, @NotNull PasswordStore passwords, @NotNull TableSelection selection,
                       @NotNull Authentication parent) {
        this.passwords = passwords;
        this.selection = selection;
        this.parent = parent;
        setLabel(CredentialsLabels.getShowPasswordLabel());
        // The state is re-evaluated on every selection change.
        selection.addListener(this::update);
        updateState();
    }

    @Override
    protected void refresh() {
        // Two selected rows, or one row that is not a CredentialEntry or has no saved password,
        // leave the action inactive.
        setActive(selection.size() == 1 && selection.getItems().getFirst() instanceof CredentialEntry entry
                  && entry.getPasswordState() == PasswordState.SAVED);
    }

    @Override
    public void perform() {
        // Recomputes the state first, because the selection may have changed since the last
        // update.
        refresh();
        if (isActive()) {
            final CredentialEntry entry = (CredentialEntry) selection.getItems().getFirst();
            // A null password from the store is shown as an empty string.
            final String password = passwords.getPassword(entry);
            ConfirmationDialogs.showMessage("show-password", CredentialsLabels.getShowPasswordLabel(),
                                                "Password of " + entry.getUserName() + " for " + entry.getRealm() + ":",
                                                password != null ? password : "", false, parent.getShell());
        }
    }
}
