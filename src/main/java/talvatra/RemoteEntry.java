package talvatra;

import java.util.Date;

import org.apache.subversion.javahl.types.DirEntry;
import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the remote-state tree: a working-copy item with what the repository holds for it, the
 * HEAD entry where there is one, else the status against the server.
 */
public abstract class RemoteEntry {
    private final SvnTarget target;
    private final RemoteStateInfo info;

    RemoteEntry(@NotNull SvnTarget target, @NotNull RemoteStateInfo info) {
        this.target = target;
        this.info = info;
    }

    public @NotNull SvnTarget getTarget() {
        return target;
    }

    /** The path below the working-copy root. */
    public @NotNull RepoPath getPath() {
        return target.getRepoPath();
    }

    public @NotNull String getName() {
        return target.getName();
    }

    /** True if the repository has a change the working copy lacks. */
    public boolean isChanged() {
        return info.isChanged();
    }

    public long getRevision() {
        final Status status = info.status;
        return info.entry != null ? info.entry.getLastChangedRevisionNumber()
                : status.getReposLastCmtRevisionNumber() > 0 ? status.getReposLastCmtRevisionNumber() : status.getLastChangedRevisionNumber();
    }

    public @Nullable String getAuthor() {
        final Status status = info.status;
        return info.entry != null ? info.entry.getLastAuthor()
                : status.getReposLastCmtAuthor() != null ? status.getReposLastCmtAuthor() : status.getLastCommitAuthor();
    }

    public @Nullable Date getModified() {
        final Status status = info.status;
        return info.entry != null ? info.entry.getLastChanged()
                : status.getReposLastCmtDate() != null ? status.getReposLastCmtDate() : status.getLastChangedDate();
    }

    public @Nullable NodeKind getKind() {
        final Status status = info.status;
        return NodeKind.of(info.entry != null ? info.entry.getNodeKind()
                : status.getReposKind() != org.apache.subversion.javahl.types.NodeKind.none ? status.getReposKind() : status.getNodeKind());
    }

    /** The size at HEAD in bytes, or -1 for a directory or an item HEAD no longer has. */
    public long getSize() {
        final DirEntry entry = info.entry;
        return entry != null && entry.getNodeKind() == org.apache.subversion.javahl.types.NodeKind.file ? entry.getSize() : -1;
    }

    public boolean isLocked() {
        return info.lock != null;
    }

    public @Nullable String getLockOwner() {
        return info.lock != null ? info.lock.getOwner() : null;
    }

    public boolean isDirectory() {
        return getKind() == NodeKind.DIR;
    }

    public boolean isExecutable() {
        return info.executable;
    }

    public boolean hasProps() {
        return info.entry != null && info.entry.getHasProps();
    }

    @Override
    public String toString() {
        return getPath().isRoot() ? "." : getPath().asString();
    }
}
