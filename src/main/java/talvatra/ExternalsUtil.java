package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.apache.subversion.javahl.SubversionException;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Info;
import org.jetbrains.annotations.NotNull;

/**
 * SVN look-ups on working-copy items that may lie in externals (another repository).
 */
public final class ExternalsUtil {
    private ExternalsUtil() {
    }

    /** The root URL of the repository target comes from; fails for an unversioned target. */
    public static @NotNull RepositoryUrl repositoryRoot(@NotNull SvnTarget target, @NotNull OperationContext context) throws SubversionException {
        final List<Info> infos = new ArrayList<>();
        context.getClient().getClient().info2(target.getPathString(), null, null, Depth.empty, null, infos::add);
        if (infos.isEmpty() || infos.get(0).getReposRootUrl() == null) {
            throw new InvalidPathException("No repository root for " + target.getPathString());
        }
        return RepositoryUrl.parse(infos.get(0).getReposRootUrl());
    }

    /** The svn:externals definition on directory, or null if it has none or is not versioned. */
    public static @org.jetbrains.annotations.Nullable ExternalInfo findExternal(@NotNull java.nio.file.Path directory, @NotNull OperationContext ctx) {
        try {
            final String definition = ctx.getProperties(directory).get("svn:externals");
            return definition != null ? new ExternalInfo(directory, definition) : null;
        } catch (org.apache.subversion.javahl.ClientException e) {
            return null;
        }
    }

    /** The root of the working copy path lies in; for a path in an external, the external's root. */
    public static @NotNull java.nio.file.Path getExternalRoot(@NotNull java.nio.file.Path path, @NotNull OperationContext ctx) {
        return SvnUtil.findWorkingCopyRoot(path, ctx.getClient());
    }
}
