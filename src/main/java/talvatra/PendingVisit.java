package talvatra;

/**
 * A directory still to be walked by a commit plan: its path below the walked root and the targets
 * relative to it.
 */
final class PendingVisit {
    final RepoPath path;
    final PathSet targets;

    PendingVisit(RepoPath path, PathSet targets) {
        this.path = path;
        this.targets = targets;
    }
}
