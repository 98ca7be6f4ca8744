package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * An item of the remote-state tree that only the repository has yet (added there since the
 * working copy's revision).
 */
public final class PendingFileNode extends RemoteEntry {
    public PendingFileNode(@NotNull PendingEntry entry) {
        super(entry.getTarget(), entry.getRemoteStateInfo());
    }
}
