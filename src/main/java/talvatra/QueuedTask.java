package talvatra;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A state change waiting in the {@link TransactionQueue}: the snapshot of pending and error state
 * to hand on, and the one cache it is for (null for all).
 */
final class QueuedTask {
    @Nullable
    final RefreshableCache cache;
    private final boolean quiet;
    Map pending;
    Map errors;

    QueuedTask(@Nullable RefreshableCache cache, boolean quiet) {
        this.cache = cache;
        this.quiet = quiet;
    }

    boolean isQuiet() {
        return quiet;
    }

    boolean isSnapshotted() {
        return pending != null;
    }

    void snapshot(Map pending, Map errors) {
        this.pending = pending;
        this.errors = errors;
    }
}
