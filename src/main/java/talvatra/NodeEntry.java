package talvatra;

import org.apache.subversion.javahl.types.ChangePath;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One changed path of a revision: its URL, whether it is a directory, the change (ADDED, DELETED,
 * MODIFIED, REPLACED) and where it was copied from.
 */
public final class NodeEntry {
    private final RepositoryUrl url;
    private final EntryKind kind;
    private final NodeKind nodeKind;
    private final RepositoryUrl copyFromUrl;
    private final long copyFromRevision;

    public NodeEntry(@NotNull RepositoryUrl url, @NotNull EntryKind kind, @NotNull NodeKind nodeKind, @Nullable RepositoryUrl copyFromUrl, long copyFromRevision) {
        this.url = url;
        this.kind = kind;
        this.nodeKind = nodeKind;
        this.copyFromUrl = copyFromUrl;
        this.copyFromRevision = copyFromRevision;
    }

    /** The change kind of a javahl change action. */
    public static @NotNull NodeKind kindOf(@NotNull ChangePath.Action action) {
        return switch (action) {
            case add -> NodeKind.ADDED;
            case delete -> NodeKind.DELETED;
            case replace -> NodeKind.REPLACED;
            default -> NodeKind.MODIFIED;
        };
    }

    public @NotNull RepositoryUrl getUrl() {
        return url;
    }

    public @NotNull EntryKind getKind() {
        return kind;
    }

    public @NotNull NodeKind getNodeKind() {
        return nodeKind;
    }

    public @Nullable RepositoryUrl getCopyFromUrl() {
        return copyFromUrl;
    }

    public long getCopyFromRevision() {
        return copyFromRevision;
    }
}
