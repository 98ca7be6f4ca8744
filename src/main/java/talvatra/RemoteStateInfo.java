package talvatra;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.DirEntry;
import org.apache.subversion.javahl.types.Lock;
import org.apache.subversion.javahl.types.Revision;
import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the repository holds for one working-copy item: its status against the server and its
 * entry, lock and svn:executable at HEAD (entry null where HEAD no longer has it).
 */
public final class RemoteStateInfo {
    public final Status status;
    public final @Nullable DirEntry entry;
    public final @Nullable Lock lock;
    public final boolean executable;

    RemoteStateInfo(@NotNull Status status, @Nullable DirEntry entry, @Nullable Lock lock, boolean executable) {
        this.status = status;
        this.entry = entry;
        this.lock = lock;
        this.executable = executable;
    }

    /**
     * True if the repository has a change the working copy lacks: for a file in content, properties,
     * add or delete; for a directory only in its own properties, add or delete (not below it).
     */
    public boolean isChanged() {
        final Status.Kind node = status.getRepositoryNodeStatus();
        if (status.getNodeKind() == org.apache.subversion.javahl.types.NodeKind.dir || status.getReposKind() == org.apache.subversion.javahl.types.NodeKind.dir) {
            return isChange(status.getRepositoryPropStatus()) || node == Status.Kind.added || node == Status.Kind.deleted || node == Status.Kind.replaced;
        }
        return isChange(node) || isChange(status.getRepositoryTextStatus()) || isChange(status.getRepositoryPropStatus());
    }

    private static boolean isChange(@Nullable Status.Kind kind) {
        return kind != null && kind != Status.Kind.none && kind != Status.Kind.normal;
    }

    /**
     * The remote state of path and the items below it to depth, by local path: status against the
     * server, then the HEAD listing and properties of the path's repository URL.
     */
    public static @NotNull Map<Path, RemoteStateInfo> read(@NotNull ISVNClient client, @NotNull Path path, @NotNull Depth depth) throws ClientException {
        final Map<Path, Status> statuses = new LinkedHashMap<>();
        client.status(path.toString(), depth.toJavahl(), true, true, false, true, null,
                (p, status) -> statuses.put(Path.of(status.getPath()).toAbsolutePath().normalize(), status));
        final Status own = statuses.get(path.toAbsolutePath().normalize());
        final Map<Path, DirEntry> entries = new HashMap<>();
        final Map<Path, Lock> locks = new HashMap<>();
        final Map<Path, Boolean> executables = new HashMap<>();
        // HEAD has nothing at the URL of a locally added or unversioned item, or of one deleted there.
        if (own != null && own.getUrl() != null && own.getNodeStatus() != Status.Kind.added && own.getNodeStatus() != Status.Kind.unversioned
                && own.getNodeStatus() != Status.Kind.ignored && own.getRepositoryNodeStatus() != Status.Kind.deleted) {
            final String url = own.getUrl();
            final boolean file = own.getNodeKind() == org.apache.subversion.javahl.types.NodeKind.file;
            client.list(url, Revision.HEAD, Revision.HEAD, depth.toJavahl(), DirEntry.Fields.all, true, (entry, lock) -> {
                final Path local = file || entry.getPath().isEmpty() ? path : path.resolve(entry.getPath());
                entries.put(local.toAbsolutePath().normalize(), entry);
                locks.put(local.toAbsolutePath().normalize(), lock);
            });
            client.properties(url, Revision.HEAD, Revision.HEAD, depth.toJavahl(), null, (p, properties) -> {
                final String relative = URLDecoder.decode(p.length() > url.length() ? p.substring(url.length() + 1) : "", StandardCharsets.UTF_8);
                executables.put((relative.isEmpty() ? path : path.resolve(relative)).toAbsolutePath().normalize(), properties.containsKey("svn:executable"));
            });
        }
        final Map<Path, RemoteStateInfo> result = new LinkedHashMap<>();
        statuses.forEach((p, status) -> result.put(p, new RemoteStateInfo(status, entries.get(p),
                locks.get(p) != null ? locks.get(p) : status.getReposLock(), executables.getOrDefault(p, false))));
        return result;
    }
}
