package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * An item the repository has below a working-copy directory that the working copy has not got yet.
 */
public final class PendingEntry {
    private final SvnTarget target;
    private final RemoteStateInfo info;

    public PendingEntry(@NotNull SvnTarget target, @NotNull RemoteStateInfo info) {
        this.target = target;
        this.info = info;
    }

    public @NotNull SvnTarget getTarget() {
        return target;
    }

    public @NotNull RemoteStateInfo getRemoteStateInfo() {
        return info;
    }
}
