package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The program-wide services handed to dialogs: the maker of the Subversion clients they use.
 */
public class ApplicationContext {
    private final SvnClientFactory clients;

    public ApplicationContext(@NotNull SvnClientFactory clients) {
        this.clients = clients;
    }

    @NotNull
    public SvnClientFactory getClientFactory() {
        return clients;
    }

    /** The saved credentials of the settings root. */
    @NotNull
    public AuthenticationStore getAuthenticationStore() {
        return AuthenticationStore.getInstance();
    }
}
