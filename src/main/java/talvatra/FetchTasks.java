package talvatra;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the tasks that fetch the version data from the update server.
 */
public final class FetchTasks {
    private FetchTasks() {
    }

    /**
     * The task reports to the callback, which shows the result (the authentication, if any, is the
     * callback's owner window). The system parameters are added to the request as query
     * parameters.
     */
    @NotNull
    public static FetchTask create(boolean interactive, @NotNull TransportKind kind, @NotNull LicenseTransport transport,
                                   @NotNull Map<?, ?> systemParameters, @NotNull FetchCallback callback,
                                   @NotNull UpdateContext context, @Nullable Authentication authentication) {
        return new FetchTask(interactive, transport, systemParameters, callback, context);
    }
}
