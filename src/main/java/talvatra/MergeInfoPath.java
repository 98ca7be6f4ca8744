package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A relative slash-separated path inside a working copy or repository; ROOT is the empty path.
 * Every instance is a RepoPath (the other name callers use for the same path), so results are
 * typed RepoPath.
 */
public abstract sealed class MergeInfoPath implements Comparable<MergeInfoPath> permits RepoPath {
    public static final RepoPath ROOT = new RepoPath("");

    private final String path;

    MergeInfoPath(String path) {
        this.path = path;
    }

    /** Parses a relative path; backslashes, duplicate and edge slashes are dropped. */
    public static @NotNull RepoPath parse(@NotNull String path) {
        final StringBuilder sb = new StringBuilder();
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        return sb.length() == 0 ? ROOT : new RepoPath(sb.toString());
    }

    public boolean isRoot() {
        return path.isEmpty();
    }

    public boolean isEmpty() {
        return path.isEmpty();
    }

    /** The last segment, or "" for ROOT. */
    public @NotNull String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The parent path, or null for ROOT. */
    public @Nullable RepoPath getParent() {
        if (isRoot()) {
            return null;
        }
        final int index = path.lastIndexOf('/');
        return index < 0 ? ROOT : new RepoPath(path.substring(0, index));
    }

    public @NotNull RepoPath resolve(@NotNull MergeInfoPath child) {
        if (isRoot()) {
            return (RepoPath) child;
        }
        return child.isRoot() ? (RepoPath) this : new RepoPath(path + "/" + child.path);
    }

    public @NotNull RepoPath resolve(@NotNull String child) {
        return resolve(parse(child));
    }

    public @NotNull RepoPath getChild(@NotNull String name) {
        return resolve(name);
    }

    /** The first segment of this path (ROOT for ROOT). */
    public @NotNull RepoPath getFirstSegment() {
        final int index = path.indexOf('/');
        return index < 0 ? (RepoPath) this : new RepoPath(path.substring(0, index));
    }

    public @NotNull RepoPath normalize() {
        return parse(path);
    }

    /** True if this path equals or lies below ancestor. */
    public boolean startsWith(@NotNull MergeInfoPath ancestor) {
        return ancestor.isRoot() || path.equals(ancestor.path) || path.startsWith(ancestor.path + "/");
    }

    /** This path relative to ancestor, or null if it does not lie below ancestor. */
    public @Nullable RepoPath relativeTo(@NotNull MergeInfoPath ancestor) {
        if (!startsWith(ancestor)) {
            return null;
        }
        return ancestor.isRoot() ? (RepoPath) this : parse(path.substring(ancestor.path.length()));
    }

    public @NotNull String asString() {
        return path;
    }

    @Override
    public int compareTo(@NotNull MergeInfoPath o) {
        return path.compareTo(o.path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MergeInfoPath && ((MergeInfoPath) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
