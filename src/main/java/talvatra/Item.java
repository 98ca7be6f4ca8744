package talvatra;

/**
 * A selected item of a working-copy view: a file or a directory.
 */
public interface Item {
    boolean isFile();

    /** The model the item belongs to, in which its node is found by path. */
    WorkingCopySelection getTree();

    RepoPath getPath();

    SvnTarget getTarget();
}
