package talvatra;

import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the new state of paths an SVN command changed (e.g. refreshes the window's views).
 */
@FunctionalInterface
public interface VersionRefresher {
    void refresh(@NotNull Collection<Path> paths);
}
