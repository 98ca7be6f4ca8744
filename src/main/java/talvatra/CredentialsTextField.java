package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CredentialsTextField extends TextField implements CredentialsTarget {
    private final AuthenticationStore repository;
    private StoredCredentials credentials;

    public CredentialsTextField(final String label, final AuthenticationStore repository, @NotNull final Composite parent) {
        super(label, parent);
        this.repository = repository;
    }

    @Override
    @Nullable
    public StoredCredentials getCredentials() {
        return this.credentials;
    }

    /**
     * Passing null clears the text. Otherwise the field shows the store's description of the
     * credentials and refreshes. getCredentials returns whatever was passed here.
     */
    public void setCredentials(final StoredCredentials credentials) {
        this.credentials = credentials;
        if (credentials == null) {
            this.setText("");
        } else {
            this.setText(AuthenticationStore.describe(credentials, this.repository));
            this.refresh();
        }

    }
}
