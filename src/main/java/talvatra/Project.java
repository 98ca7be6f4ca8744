package talvatra;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

/**
 * An open working copy: its root and the Subversion client that reads its status.
 */
public final class Project {
    private static final Logger log = LoggerFactory.getLogger("project");

    private final Path root;
    private final ISVNClient client;
    private WorkingCopyWatcher watcher;

    public Project(@NotNull Path root) {
        this.root = root.toAbsolutePath().normalize();
        this.client = SVNClientImpl.newInstance();
    }

    @NotNull
    public Path getRoot() {
        return root;
    }

    @NotNull
    public String getName() {
        final Path name = root.getFileName();
        return name != null ? name.toString() : root.toString();
    }

    @NotNull
    public ISVNClient getClient() {
        return client;
    }

    /**
     * The status of the path and, with recursive set, all below it, else its direct children. With
     * all set, unchanged items are included; ignored ones never. Empty when the status cannot be
     * read.
     */
    @NotNull
    public List<Status> status(@NotNull Path path, boolean recursive, boolean all) {
        final List<Status> result = new ArrayList<>();
        try {
            client.status(path.toString(),
                          recursive ? org.apache.subversion.javahl.types.Depth.infinity : org.apache.subversion.javahl.types.Depth.immediates,
                          false, true, all, false, false, false, null, (p, status) -> {
                    if (status != null) {
                        result.add(status);
                    }
                });
        } catch (ClientException e) {
            log.warn("status of " + path + " failed: " + e.getMessage());
            result.clear();
        }
        return result;
    }

    /** Watches the working copy for changes on disk and by SVN commands until dispose. */
    public void watch(@NotNull java.util.concurrent.Executor uiExecutor, @NotNull java.util.function.Consumer<ChangeRecorder> refresh) {
        watcher = new WorkingCopyWatcher(root, uiExecutor, refresh);
        if (!watcher.start()) {
            log.warn("cannot watch " + root + " for changes");
        }
    }

    /** Clients for SVN commands on this working copy; what they change is refreshed in the views. */
    @NotNull
    public SvnClientFactory getClientFactory() {
        return () -> {
            final ISVNClient svn = SvnClientFactory.DEFAULT.createClient();
            if (watcher != null) {
                svn.notification2(watcher.createNotifyListener(null));
            }
            return svn;
        };
    }

    public void dispose() {
        if (watcher != null) {
            watcher.stop();
        }
        client.dispose();
    }

    @Override
    public String toString() {
        return root.toString();
    }
}
