package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A path changed by a transaction, relative to the repository root.
 */
public final class PathItem {
    private final RepoPath path;
    private final char action;

    public PathItem(@NotNull RepoPath path, char action) {
        this.path = path;
        this.action = action;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    /** Paths are taken from the repository root. */
    public boolean isRooted() {
        return true;
    }

    /** A (added), M (modified), D (deleted) or R (replaced). */
    public char getAction() {
        return action;
    }

    @NotNull
    public NodeKind getStatus() {
        return switch (action) {
            case 'A' -> NodeKind.ADDED;
            case 'D' -> NodeKind.DELETED;
            case 'R' -> NodeKind.REPLACED;
            default -> NodeKind.MODIFIED;
        };
    }

    @Override
    public String toString() {
        return action + " /" + path.getPath();
    }
}
