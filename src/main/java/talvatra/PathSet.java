/*
 * Collects relative paths, each with a depth, in a map from path to depth. Every adding route ends
 * in add, which merges a repeated path into its existing entry. Entries come back as new
 * PathSetEntry objects, in the order their paths were first added.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Relative paths, each with a depth; adding a path again keeps the deeper depth.
 */
public final class PathSet {
    /**
     * Insertion order is kept. Re-adding a path changes its depth but not its position.
     */
    private final Map<RepoPath, Depth> entries = new LinkedHashMap<>();

    public static @NotNull PathSet of(@NotNull MergeInfoPath path, @NotNull Depth depth) {
        final PathSet result = new PathSet();
        result.add(path, depth);
        return result;
    }

    public static @NotNull PathSet of(@NotNull Collection<PathSetEntry> entries) {
        final PathSet result = new PathSet();
        result.addAll(entries);
        return result;
    }

    public void add(@NotNull MergeInfoPath path, @NotNull Depth depth) {
        // Keeps whichever depth compares greater, and the existing one on a tie. The cast means
        // path must be a RepoPath.
        entries.merge((RepoPath) path, depth, (a, b) -> a.compareTo(b) >= 0 ? a : b);
    }

    public void addEntry(@NotNull PathSetEntry entry) {
        add(entry.getPath(), entry.getDepth());
    }

    public void addAll(@NotNull Collection<PathSetEntry> entries) {
        for (PathSetEntry entry : entries) {
            addEntry(entry);
        }
    }

    public boolean contains(@NotNull MergeInfoPath path) {
        // Looks at the path only. Any depth stored for it counts.
        return entries.containsKey(path);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public @NotNull List<PathSetEntry> getEntries() {
        // Builds a fresh list on each call, so changing the list leaves the set unchanged.
        final List<PathSetEntry> result = new ArrayList<>();
        entries.forEach((path, depth) -> result.add(new PathSetEntry(path, depth)));
        return result;
    }

    public @NotNull List<PathSetEntry> toList() {
        return getEntries();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
