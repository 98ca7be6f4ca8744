/*
 * Holds the immutable state shared by file and folder nodes of a change tree: parent folder,
 * repository URL, node kind, copy-source URL, a last-changed revision and the NodeInfo the node
 * came from. The constructor rejects a null URL or info with IllegalArgumentException and stores
 * the rest unchecked, so parent, kind and copy source may be null; the root folder, for one, is
 * created with no parent. Every getter is final, so subclasses can add fields such as a name but
 * cannot change how these values are read.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractNode implements NodeMarker, RevisionRef {
    private final FolderNode parent;
    private final RepositoryUrl url;
    private final NodeKind kind;
    private final NodeInfo info;
    private final long revision;
    private final RepositoryUrl copyFrom;

    protected AbstractNode(FolderNode parent, NodeKind nodeKind, @NotNull RepositoryUrl url, RepositoryUrl copyFromUrl, long lastChangedRevision, @NotNull NodeInfo info) {
        if (url == null) {
            throwNullArgumentException(0);
        }
        if (info == null) {
            throwNullArgumentException(1);
        }
        this.parent = parent;
        this.kind = nodeKind;
        this.url = url;
        this.copyFrom = copyFromUrl;
        this.revision = lastChangedRevision;
        this.info = info;
    }

    @Override
    public final FolderNode getParent() {
    	return this.parent;
    }
    
    @Override
    public final RepositoryUrl getUrl() {
    	return this.url;
    }
    
    @Override
    public final NodeInfo getInfo() {
    	return this.info;
    }
    
    @Override
    public final String toString() {
        // Uses the revision from the shared NodeInfo rather than the last-changed revision kept in
        // the revision field, so the two numbers can differ for the same node.
        return info.getRevision() + ", " + url.getDisplayName();
    }

    public final NodeKind getKind() {
        return kind;
    }

    public final RepositoryUrl getCopyFrom() {
        return copyFrom;
    }

    public final long getRevision() {
        return revision;
    }

    // Implicit null checks (@NotNull).
    private static void throwNullArgumentException(int argument) {
        // The check code picks the text placed in the message: code 1 has its own text and every
        // other code falls to the default branch.
        Object[] args = new Object[1];
        switch (argument) {
            default:
                args[0] = "2";
                break;
            case 1:
                args[0] = "5";
                break;
        }
        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
