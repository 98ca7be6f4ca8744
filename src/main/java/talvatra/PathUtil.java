package talvatra;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers between local paths and working-copy relative paths.
 */
public final class PathUtil {
    private PathUtil() {
    }

    /** path relative to prefix, as a working-copy path ('/' separated). */
    @NotNull
    public static RepoPath relativize(@NotNull Path prefix, @NotNull Path path) {
        return MergeInfoPath.parse(prefix.relativize(path).toString().replace('\\', '/'));
    }
}
