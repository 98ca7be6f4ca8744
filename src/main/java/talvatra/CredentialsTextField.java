/*
 * Text field that shows a description of the credentials it holds. The description is built by
 * AuthenticationStore.describe using the store passed at construction.
 */
package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CredentialsTextField extends TextField implements CredentialsTarget {
    private final AuthenticationStore store;
    private StoredCredentials credentials;

    public CredentialsTextField(final String label, final AuthenticationStore store, @NotNull final Composite parent) {
        super(label, parent);
        this.store = store;
    }

    @Override
    @Nullable
    public StoredCredentials getCredentials() {
        return this.credentials;
    }

    /**
     * Null clears the text and skips refresh. Otherwise the description is set first and refresh
     * runs after it.
     */
    public void setCredentials(final StoredCredentials credentials) {
        this.credentials = credentials;
        if (credentials == null) {
            this.setText("");
        } else {
            this.setText(AuthenticationStore.describe(credentials, this.store));
            this.refresh();
        }

    }
}
