package talvatra;

/**
 * The kind of an entry: a file or directory, or in a revision's change list the change action.
 */
public enum NodeKind {
    FILE, DIR, ADDED, DELETED, MODIFIED, REPLACED, UNVERSIONED;

    /** FILE or DIR for a javahl node kind; null for none or unknown. */
    public static NodeKind of(org.apache.subversion.javahl.types.NodeKind kind) {
        if (kind == org.apache.subversion.javahl.types.NodeKind.dir) {
            return DIR;
        }
        return kind == org.apache.subversion.javahl.types.NodeKind.file || kind == org.apache.subversion.javahl.types.NodeKind.symlink ? FILE : null;
    }
}
