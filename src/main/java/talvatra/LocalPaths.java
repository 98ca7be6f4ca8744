package talvatra;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Checks on local paths typed or chosen by the user.
 */
public final class LocalPaths {
    private LocalPaths() {
    }

    /** Whether the path is absolute and names a directory; with mustExist it has to exist, else it may not be a file. */
    public static boolean isValidDirectory(@Nullable Path path, boolean mustExist) {
        if (path == null || !path.isAbsolute()) {
            return false;
        }
        return mustExist ? Files.isDirectory(path) : !Files.exists(path) || Files.isDirectory(path);
    }

    /** Whether path lies in a working copy: it holds the .svn directory, or with searchParents one of its parents does. */
    public static boolean isWorkingCopyPath(@Nullable Path path, boolean searchParents) {
        for (Path dir = path != null ? path.toAbsolutePath() : null; dir != null; dir = searchParents ? dir.getParent() : null) {
            if (Files.isDirectory(dir.resolve(".svn"))) {
                return true;
            }
        }
        return false;
    }
}
