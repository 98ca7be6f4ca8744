package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of the remote-state tree that the working copy has.
 */
public final class RemoteFileNode extends RemoteEntry {
    private RemoteFileNode(@NotNull SvnTarget target, @NotNull RemoteStateInfo info) {
        super(target, info);
    }

    /** The file as a tree row, or null while its remote state has not been read. */
    public static @Nullable RemoteFileNode fromEntry(@NotNull Entry entry) {
        final RemoteStateInfo info = entry.getRemoteStateInfo();
        return info != null ? new RemoteFileNode(entry.getTarget(), info) : null;
    }
}
