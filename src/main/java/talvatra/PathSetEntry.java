package talvatra;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A relative path with the depth an operation should reach below it.
 */
public final class PathSetEntry {
    private final RepoPath path;
    private final Depth depth;

    public PathSetEntry(@NotNull MergeInfoPath path, @NotNull Depth depth) {
        this.path = (RepoPath) path;
        this.depth = depth;
    }

    /**
     * For each of paths, the entries that lie at or below it; with relative set, each entry's path
     * is re-expressed relative to that path. Paths with no entry map to an empty set.
     */
    public static @NotNull Map<RepoPath, Set<PathSetEntry>> partition(@NotNull Collection<PathSetEntry> entries, @NotNull Set<? extends MergeInfoPath> paths, boolean relative) {
        final Map<RepoPath, Set<PathSetEntry>> result = new HashMap<>();
        for (MergeInfoPath p : paths) {
            final Set<PathSetEntry> below = new LinkedHashSet<>();
            for (PathSetEntry entry : entries) {
                final RepoPath rel = entry.path.relativeTo(p);
                if (rel != null) {
                    below.add(relative ? new PathSetEntry(rel, entry.depth) : entry);
                }
            }
            result.put((RepoPath) p, below);
        }
        return result;
    }

    public @NotNull RepoPath getPath() {
        return path;
    }

    public @NotNull Depth getDepth() {
        return depth;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PathSetEntry && ((PathSetEntry) o).path.equals(path) && ((PathSetEntry) o).depth == depth;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, depth);
    }

    @Override
    public String toString() {
        return path + "@" + depth;
    }
}
