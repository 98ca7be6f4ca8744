package talvatra;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which paths of a walk the targets take in: a target itself, and below it what its depth
 * reaches (FILES only files, IMMEDIATES direct children, INFINITY everything).
 */
final class PathChecker {
    private final List<PathSetEntry> entries;
    private final Path canonicalRoot;

    PathChecker(@NotNull List<PathSetEntry> entries, @NotNull Path canonicalRoot) {
        this.entries = entries;
        this.canonicalRoot = canonicalRoot;
    }

    /** Whether a target takes path in; file tells whether path is a file. */
    boolean includes(@NotNull RepoPath path, boolean file) {
        for (PathSetEntry entry : entries) {
            final RepoPath relative = path.relativeTo(entry.getPath());
            if (relative == null) {
                continue;
            }
            final boolean child = relative.getParent() != null && relative.getParent().isRoot();
            if (relative.isRoot() || entry.getDepth() == Depth.INFINITY || child && (entry.getDepth() == Depth.IMMEDIATES || file && entry.getDepth() == Depth.FILES)) {
                return true;
            }
        }
        return false;
    }

    /** Whether some target lies at or below path, so a walk has to go into it. */
    boolean shouldDescend(@NotNull RepoPath path) {
        for (PathSetEntry entry : entries) {
            if (entry.getPath().startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return canonicalRoot + " " + entries;
    }
}
