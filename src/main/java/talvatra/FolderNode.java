/*
 * Folder node of the change tree, holding its own name plus separate lists of child folders and
 * child files. Three factories set it up. createRoot takes a caller-given title and has no parent.
 * createFolder takes the last name of its path. createPlaceholderFolder stands for a path with no
 * entry, so it has no kind, no copy source and revision -1. Children are added one by one while
 * the tree is built, and then sortRecursively orders the whole subtree.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FolderNode extends AbstractNode implements FolderContainer {
    public static @NotNull FolderNode createRoot(NodeKind nodeKind, String title, RepositoryUrl url, RepositoryUrl copyFromUrl, long lastChangedRevision, NodeInfo info) {
        // A null title is accepted here but makes getName throw IllegalStateException later.
        return new FolderNode(null, title, nodeKind, url, copyFromUrl, lastChangedRevision, info);
    }

    public static @NotNull FolderNode createFolder(FolderNode parent, @NotNull RepoPath path, NodeKind nodeKind, RepositoryUrl url, RepositoryUrl copyFromUrl, long lastChangedRevision, NodeInfo info) {
        if (path == null) {
            throwNullArgumentException(0);
        }
        return new FolderNode(parent, path.getName(), nodeKind, url, copyFromUrl, lastChangedRevision, info);
    }

    public static @NotNull FolderNode createPlaceholderFolder(FolderNode parent, @NotNull RepoPath path, RepositoryUrl url, NodeInfo info) {
        if (path == null) {
            throwNullArgumentException(1);
        }
        return new FolderNode(parent, path.getName(), null, url, null, -1, info);
    }

    private final String name;
    /**
     * Only addChildFolder and addChildFile add to these lists; callers get read-only views.
     */
    private final List childFolders = new ArrayList();
    private final List childFiles = new ArrayList();

    private FolderNode(FolderNode parent, String name, NodeKind nodeKind, RepositoryUrl url, RepositoryUrl copyFromUrl, long lastChangedRevision, NodeInfo info) {
        super(parent, nodeKind, url, copyFromUrl, lastChangedRevision, info);
        this.name = name;
    }

    @Override
    @NotNull 
    public String getName() {
    	String name = this.name;
        if (name == null) {
            throwNullArgumentException(2);
        }
        return name;
    }

    @Override
    public List getChildFolders() {
        // The unmodifiable wrapper is a view, so later additions and sorting show through in lists
        // already handed out.
        return Collections.unmodifiableList(childFolders);
    }

    @Override
    public List getChildFiles() {
        return Collections.unmodifiableList(childFiles);
    }

    public void addChildFolder(@NotNull FolderNode node) {
        if (node == null) {
            throwNullArgumentException(3);
        }
        childFolders.add(node);
    }

    public void addChildFile(@NotNull FileNode node) {
        if (node == null) {
            throwNullArgumentException(4);
        }
        childFiles.add(node);
    }

    /**
     * Files and folders are each sorted with a fresh NameProvider comparator, and then every child
     * folder sorts its own subtree. File nodes have no children, so the recursion runs only
     * through folders.
     */
    public void sortRecursively() {
        Collections.sort(childFiles, NameProvider.create());
        Collections.sort(childFolders, NameProvider.create());

        for (FolderNode node : (List<FolderNode>)childFolders) {
            node.sortRecursively();
        }
    }

    // Implicit null checks (@NotNull).
    private static void throwNullArgumentException(int argument) {
        // Code 2 is the null-return case and yields IllegalStateException with no format argument.
        // Codes 3 and 4 share one argument text, and every other code uses the default.
        String format = argument != 2 ? "Argument %s for @NotNull parameter must not be null" : "@NotNull method must not return null";
        Object[] args = new Object[argument != 2 ? 1 : 0];
        switch (argument) {
            default:
                args[0] = "1";
                break;

            case 3:
            case 4:
                args[0] = "0";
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
