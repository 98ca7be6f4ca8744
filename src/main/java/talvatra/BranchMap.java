package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The trunk/branches/tags layout around a URL: the branch a URL lies in, and where a path lies in
 * a branch of the same layout.
 */
public final class BranchMap {
    private final RepositoryUrl base;

    private BranchMap(@NotNull RepositoryUrl base) {
        this.base = base;
    }

    /** The layout url lies in, or null when url is outside trunk, branches and tags. */
    @Nullable
    public static BranchMap of(@NotNull RepositoryUrl url) {
        for (RepositoryUrl at = url; at != null; at = at.getParent()) {
            final String name = at.getName();
            final RepositoryUrl parent = at.getParent();
            if (name.equals("trunk") && parent != null) {
                return new BranchMap(parent);
            }
            if (parent != null && parent.getParent() != null && (parent.getName().equals("branches") || parent.getName().equals("tags"))) {
                return new BranchMap(parent.getParent());
            }
        }
        return null;
    }

    /** The branch url lies in, or null outside this layout. */
    @Nullable
    public BranchInfo getBranch(@NotNull RepositoryUrl url) {
        final RepoPath path = url.relativeTo(base);
        return path != null ? BranchInfo.of(path.asString()) : null;
    }

    /** "trunk", "branches/NAME" or "tags/NAME". */
    @NotNull
    public static String keyOf(@NotNull BranchInfo branch) {
        return switch (branch.getKind()) {
            case TRUNK -> "trunk";
            case BRANCH -> "branches/" + branch.getName();
            case TAG -> "tags/" + branch.getName();
        };
    }

    /** path within the branch of key. */
    @Nullable
    public RepositoryUrl resolve(@NotNull String key, @NotNull RepoPath path) {
        return base.resolve(key).resolve(path);
    }
}
