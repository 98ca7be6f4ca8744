package talvatra;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the refresh after a commit on its executor, so the committing thread does not wait for it.
 */
public final class VersionRefreshingStrategy {
    private final VersionRefresher refresher;
    private final Executor executor;

    public VersionRefreshingStrategy(@NotNull VersionRefresher refresher, @NotNull Executor executor) {
        this.refresher = refresher;
        this.executor = executor;
    }

    public void refresh(@NotNull Collection<Path> paths) {
        final List<Path> copy = List.copyOf(paths);
        executor.execute(() -> refresher.refresh(copy));
    }
}
