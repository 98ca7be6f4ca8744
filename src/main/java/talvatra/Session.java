package talvatra;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.jetbrains.annotations.NotNull;

/**
 * Hands out javahl clients for the tasks of one window; a client stops its operation once the
 * task's ProgressSink says cancelled, and reports each item it touches to the progress display.
 */
public class Session {
    private final SvnClientFactory clients;

    public Session(@NotNull SvnClientFactory clients) {
        this.clients = clients;
    }

    public @NotNull ISVNClient clientFor(@NotNull Repository progress, @NotNull ProgressSink sink) {
        final ISVNClient client = clients.createClient();
        created.add(client);
        client.notification2(info -> {
            if (info.getPath() != null) {
                progress.setText(info.getPath());
            }
            if (sink.isCancelled()) {
                try {
                    client.cancelOperation();
                } catch (ClientException e) {
                    // the operation ends on its own
                }
            }
        });
        return client;
    }

    private final java.util.List<ISVNClient> created = new java.util.ArrayList<>();

    /** Disposes the clients handed out. */
    public void dispose() {
        created.forEach(ISVNClient::dispose);
        created.clear();
    }
}
