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
    private final java.util.List<RepoAccess> remotes = new java.util.ArrayList<>();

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

    /** Where this context's clients come from; clients made there are disposed by the caller. */
    public @NotNull SvnClientFactory getClientManager() {
        return clients;
    }

    /** The working (local) properties of path, names to string values. */
    public @NotNull Map<String, String> getProperties(@NotNull Path path) throws ClientException {
        final Map<String, String> result = new TreeMap<>();
        client.getClient().properties(path.toString(), Revision.WORKING, Revision.WORKING, org.apache.subversion.javahl.types.Depth.empty, null,
                (p, properties) -> properties.forEach((name, value) -> result.put(name, new String(value, java.nio.charset.StandardCharsets.UTF_8))));
        return result;
    }

    /** getProperties, with SVN errors thrown as InvalidPathException. */
    public @NotNull Map<String, String> getWorkingProperties(@NotNull Path path) {
        try {
            return getProperties(path);
        } catch (ClientException e) {
            throw new InvalidPathException(e);
        }
    }

    /**
     * The URL at its last-changed revision in HEAD. SVN errors are thrown as
     * InvalidPathException.
     */
    public @NotNull RevisionLocation resolve(@NotNull RepositoryUrl url) {
        final java.util.List<org.apache.subversion.javahl.types.Info> result = new java.util.ArrayList<>();
        try {
            client.getClient().info2(url.toUrlString(), Revision.HEAD, Revision.HEAD, org.apache.subversion.javahl.types.Depth.empty, null, result::add);
        } catch (ClientException e) {
            throw new InvalidPathException(e);
        }
        if (result.isEmpty()) {
            throw new InvalidPathException("No information for " + url);
        }
        return new RevisionLocation(url, result.get(0).getLastChangedRev());
    }

    /** Opens a remote session on url, closed with this context. */
    public @NotNull RepoAccess openAccess(@NotNull RepositoryUrl url, @NotNull ProgressSink sink) {
        final RepoAccess access = new RepoAccess(url);
        remotes.add(access);
        return access;
    }

    /** Opens a session on url, closed with this context. */
    public @NotNull SvnSession openSession(@NotNull RepositoryUrl url, @NotNull ProgressSink sink) {
        final SvnSession session = new SvnSession(url.getDisplayName(), url, clients);
        sessions.add(session);
        return session;
    }

    private final java.util.List<SvnSession> sessions = new java.util.ArrayList<>();

    @Override
    public void close() {
        sessions.forEach(SvnSession::close);
        remotes.forEach(RepoAccess::dispose);
        remotes.clear();
        client.dispose();
    }
}
