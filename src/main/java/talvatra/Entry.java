package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * A file of a working-copy model together with its remote state, once that was read.
 */
public interface Entry extends FileEntry, Item {
    @Nullable RemoteStateInfo getRemoteStateInfo();

    /** The file's status as the change views show it. */
    @org.jetbrains.annotations.NotNull StatusKind getStatusKind();
}
