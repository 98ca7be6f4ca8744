/*
 * Leaf node for one file in the change tree, created only through createFile, which rejects a null
 * path entry or a null URL before calling the shared AbstractNode constructor. The name is not
 * stored; getName reads it from the RepoPath on every call.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class FileNode extends AbstractNode implements FileMarker {
    private final RepoPath entry;

    public static @NotNull FileNode createFile(FolderNode parent, @NotNull RepoPath entry, NodeKind nodeKind, @NotNull RepositoryUrl url, RepositoryUrl copyFromUrl, long lastChangedRevision, NodeInfo info) {
        if (entry == null) {
            throwNullArgumentException(0);
        }
        if (url == null) {
            throwNullArgumentException(1);
        }
        return new FileNode(parent, nodeKind, url, entry, copyFromUrl, lastChangedRevision, info);
    }

    private FileNode(FolderNode parent,
                     NodeKind nodeKind, RepositoryUrl url, RepoPath entry,
                     RepositoryUrl copyFromUrl, long lastChangedRevision, NodeInfo info) {
        super(parent, nodeKind, url, copyFromUrl, lastChangedRevision, info);
        this.entry = entry;
    }

    /**
     * A null name from the path raises IllegalStateException, since the method is marked as never
     * returning null.
     */
    @Override
    @NotNull 
    public String getName() {
        String name = entry.getName();
        if (name == null) {
            throwNullArgumentException(2);
        }
        return name;
    }

    // Implicit null checks (@NotNull).
    private static void throwNullArgumentException(int argument) {
        // Code 2 is the null-return case: it takes no format argument and yields
        // IllegalStateException. Every other code fills one argument and yields
        // IllegalArgumentException.
        String format = argument != 2 ? "Argument %s for @NotNull parameter must not be null" : "@NotNull method must not return null";
        Object[] args = new Object[argument != 2 ? 1 : 0];
        switch (argument) {
            default:
                args[0] = "1";
                break;

            case 1:
                args[0] = "3";
                break;

            case 2:
                break;
        }
        String message = String.format(format, args);
        RuntimeException exception;
        switch (argument) {
            default:
                exception = new IllegalArgumentException(message);
                break;

            case 2:
                exception = new IllegalStateException(message);
                break;
        }
        throw exception;
    }
}
