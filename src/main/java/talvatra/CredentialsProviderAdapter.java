/*
 * Implements CredentialsProvider by forwarding each request for the credentials model to the
 * application context's authentication store, which is asked for on every call rather than cached
 * here.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class CredentialsProviderAdapter implements talvatra.CredentialsProvider {
    private final ApplicationContext delegate;

    public CredentialsProviderAdapter(@NotNull final ApplicationContext delegate) {
        this.delegate = delegate;
    }

    @Override
    public AuthenticationStore getCredentialsModel() {
        return this.delegate.getAuthenticationStore();
    }
}
