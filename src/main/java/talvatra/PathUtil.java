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

    /** A repository path as text, with slashes. */
    public static String toPath(@NotNull MergeInfoPath path) {
        return path.asString();
    }

    /** The local path a commit walk reads for path (absolute and normalized; ctx is the client it is read with). */
    @NotNull
    public static Path toPath(@NotNull Path path, @NotNull OperationContext ctx) {
        return path.toAbsolutePath().normalize();
    }

    /** The real path (links resolved) where it exists. */
    @NotNull
    public static Path canonicalize(@NotNull Path path) {
        return com.miratra.q.io.FileUtil.toRealPath(path);
    }

    /** A walker below base, inside the working copy at root. */
    @NotNull
    public static WorkingCopyWalker createWalker(@NotNull Path base, @NotNull Path root, @NotNull VisitSet visited, @NotNull OperationContext ctx) {
        return new WorkingCopyWalker(base, root, visited, ctx.getClient());
    }
    /** The deepest path that holds both a and b (ROOT when they share nothing). */
    public static RepoPath commonPath(@NotNull RepoPath a, @NotNull RepoPath b) {
        RepoPath common = a;
        while (!b.startsWith(common)) {
            common = common.getParent();
        }
        return common;
    }
}
