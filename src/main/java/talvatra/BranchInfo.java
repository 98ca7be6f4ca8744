package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The trunk, branch or tag a repository path belongs to, by the trunk/branches/tags layout.
 */
public record BranchInfo(@NotNull BranchKind getKind, @NotNull String getName) {
    /** Null when the path is outside trunk, branches/NAME and tags/NAME (searched at any depth). */
    @Nullable
    public static BranchInfo of(@NotNull String path) {
        final String[] segments = path.split("/");
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].equals("trunk")) {
                return new BranchInfo(BranchKind.TRUNK, "trunk");
            }
            if (i + 1 < segments.length && (segments[i].equals("branches") || segments[i].equals("tags"))) {
                return new BranchInfo(segments[i].equals("tags") ? BranchKind.TAG : BranchKind.BRANCH, segments[i + 1]);
            }
        }
        return null;
    }
}
