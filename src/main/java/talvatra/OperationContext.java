package talvatra;

import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Revision;
import org.jetbrains.annotations.NotNull;

/**
 * The SVN client an operation runs with: one javahl client, with notifications sent to a listener.
 */
public class OperationContext implements ClientProvider, AutoCloseable {
    private final SvnClientFactory clients;
    private final CopyClient client;

    public OperationContext(@NotNull SvnClientFactory clients, ClientNotifyListener listener) {
        this.clients = clients;
        final ISVNClient svn = clients.createClient();
        if (listener != null) {
            svn.notification2(listener);
        }
        this.client = new CopyClient(svn);
    }

    @Override
    public @NotNull CopyClient getClient() {
        return client;
    }

    /** Wraps a client got elsewhere (for example from a Session). */
    public @NotNull CopyClient copyClient(@NotNull ISVNClient svn) {
        return new CopyClient(svn);
    }

    /** A new javahl client of the same source; the caller disposes it. */
    public @NotNull ISVNClient getClientManager() {
        return clients.createClient();
    }

    /** The working (local) properties of path, names to string values. */
    public @NotNull Map<String, String> getProperties(@NotNull Path path) throws ClientException {
        final Map<String, String> result = new TreeMap<>();
        client.getClient().properties(path.toString(), Revision.WORKING, Revision.WORKING, org.apache.subversion.javahl.types.Depth.empty, null,
                (p, properties) -> properties.forEach((name, value) -> result.put(name, new String(value, java.nio.charset.StandardCharsets.UTF_8))));
        return result;
    }

    @Override
    public void close() {
        client.dispose();
    }
}
