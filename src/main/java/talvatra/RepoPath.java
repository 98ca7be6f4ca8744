package talvatra;

/**
 * A relative repository or working-copy path; the one concrete MergeInfoPath (see there).
 */
public final class RepoPath extends MergeInfoPath {
    RepoPath(String path) {
        super(path);
    }
}
