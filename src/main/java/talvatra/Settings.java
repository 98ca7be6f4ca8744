package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How background refreshes reach repositories: through the project's clients, which ask for logins
 * in a window; without a window (auth null) clients that do not ask.
 */
public final class Settings {
    private final SvnClientFactory clients;

    public Settings(@NotNull SvnClientFactory clients) {
        this.clients = clients;
    }

    @NotNull
    public SvnClientFactory getAuthProvider(@NotNull AuthCancellation cancellation, @Nullable Authentication auth) {
        return auth != null && !cancellation.isCancelled() ? clients : org.tmatesoft.svn.core.javahl17.SVNClientImpl::newInstance;
    }

    /** No connection options beyond the clients' own. */
    @Nullable
    public Object getConnectionOptions() {
        return null;
    }
}
