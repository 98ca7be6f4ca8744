package talvatra;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Info;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small SVN queries on local paths, through javahl info.
 */
public final class SvnUtil {
    private SvnUtil() {
    }

    /**
     * The info record of path; for an unversioned existing path a node without info, and null for a
     * path that neither is versioned nor exists.
     */
    public static @Nullable DirectoryNode getInfo(@NotNull Path path, @NotNull OperationContext ctx) {
        final Info info = info(path, ctx.getClient().getClient());
        return info != null || java.nio.file.Files.exists(path) ? new DirectoryNode(MergeInfoPath.ROOT, path, null, info) : null;
    }

    public static boolean isVersioned(@NotNull Path path, @NotNull OperationContext ctx) {
        return info(path, ctx.getClient().getClient()) != null;
    }

    /** The root directory of the working copy holding path, or path itself if it is not versioned. */
    public static @NotNull Path findWorkingCopyRoot(@NotNull Path path, @NotNull CopyClient client) {
        final Info info = info(path, client.getClient());
        return info != null && info.getWcroot() != null ? Path.of(info.getWcroot()) : path;
    }

    public static @NotNull WorkingCopyScanner createScanner(@NotNull Path root, @NotNull Path base, @NotNull VisitSet visited, @NotNull OperationContext ctx) {
        return new WorkingCopyScanner(root, base, visited, ctx.getClient());
    }

    private static @Nullable Info info(Path path, ISVNClient client) {
        final List<Info> result = new ArrayList<>();
        try {
            client.info2(path.toString(), null, null, org.apache.subversion.javahl.types.Depth.empty, null, result::add);
        } catch (ClientException e) {
            return null;
        }
        return result.isEmpty() ? null : result.get(0);
    }
}
