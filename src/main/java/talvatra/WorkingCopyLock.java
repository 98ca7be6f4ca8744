package talvatra;

import java.nio.file.Path;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Depth;
import org.jetbrains.annotations.NotNull;

/**
 * The SVN lock of a working copy: held while a command changes it (or left behind by one that
 * broke off, until a cleanup).
 */
public final class WorkingCopyLock {
    private final Path root;
    private final SvnClientFactory clients;

    public WorkingCopyLock(@NotNull Path root, @NotNull SvnClientFactory clients) {
        this.root = root;
        this.clients = clients;
    }

    /** Whether the working copy's root is locked now; a root that cannot be read counts as locked. */
    public boolean isLocked() {
        final ISVNClient client = clients.createClient();
        final boolean[] locked = {true};
        try {
            client.status(root.toString(), Depth.empty, false, true, true, false, true, false, null, (path, status) -> locked[0] = status.isLocked());
        } catch (ClientException e) {
            return true;
        } finally {
            client.dispose();
        }
        return locked[0];
    }
}
