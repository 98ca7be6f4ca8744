package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One item of a working-copy model: its path below the model root, its javahl status and children.
 */
public final class SvnNode implements Entry, WorkingCopyEntry, Item {
    private final WorkingCopySelection selection;
    private final RepoPath path;
    private final Status status;
    private final List<SvnNode> children = new ArrayList<>();
    private volatile RemoteStateInfo remoteStateInfo;
    private final java.util.Map<RepoPath, PendingEntry> pendingEntries = new java.util.concurrent.ConcurrentSkipListMap<>();

    SvnNode(@NotNull WorkingCopySelection selection, @NotNull RepoPath path, @Nullable Status status) {
        this.selection = selection;
        this.path = path;
        this.status = status;
    }

    public @NotNull WorkingCopySelection getSelection() {
        return selection;
    }

    @Override
    public @NotNull RepoPath getPath() {
        return path;
    }

    public @NotNull String getName() {
        return path.isRoot() ? getTarget().getName() : path.getName();
    }

    @Override
    public @NotNull SvnTarget getTarget() {
        return selection.getRootPath().getRoot().getTarget(path);
    }

    public @Nullable Status getSvnStatus() {
        return status;
    }

    public @NotNull NodeStatus getStatus() {
        return status != null ? NodeStatus.of(status) : NodeStatus.UNVERSIONED;
    }

    @Override
    public @NotNull StatusKind getStatusKind() {
        return status != null ? StatusKind.of(status) : StatusKind.UNVERSIONED;
    }

    public boolean isDirectory() {
        return status != null ? status.getNodeKind() == org.apache.subversion.javahl.types.NodeKind.dir
                : java.nio.file.Files.isDirectory(getTarget().getPath());
    }

    @Override
    public boolean isFile() {
        return !isDirectory();
    }

    /** True for a versioned directory an operation can descend into. */
    public boolean canRecurse() {
        final NodeStatus s = getStatus();
        return isDirectory() && s != NodeStatus.UNVERSIONED && s != NodeStatus.IGNORED && s != NodeStatus.ABSENT && s != NodeStatus.MISSING;
    }

    /** The working copy this item belongs to. */
    public @Nullable WorkingCopy getWorkingCopy() {
        return selection.getWorkingCopy();
    }

    /** True for an item that does not follow its parent's repository location (switched or external). */
    public boolean isDetached() {
        return status != null && (status.isSwitched() || status.isFileExternal() || status.getNodeStatus() == Status.Kind.external);
    }

    public @Nullable RepositoryUrl getRepositoryUrl() {
        return status != null && status.getUrl() != null ? RepositoryUrl.parse(status.getUrl()) : null;
    }

    @Override
    public @Nullable String getChangelist() {
        return status != null ? status.getChangelist() : null;
    }

    public @NotNull List<SvnNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    void addChild(SvnNode child) {
        children.add(child);
    }

    /** True for an item SVN keeps (not unversioned, ignored or absent). */
    public boolean isVersionedNode() {
        return status != null && status.isManaged();
    }

    /** What the repository holds for this item, once read; null before. */
    @Override
    public @Nullable RemoteStateInfo getRemoteStateInfo() {
        return remoteStateInfo;
    }

    void setRemoteStateInfo(@NotNull RemoteStateInfo info) {
        remoteStateInfo = info;
    }

    /** The items the repository has in this directory that the working copy has not got yet. */
    public @NotNull java.util.Collection<PendingEntry> getPendingEntries() {
        return pendingEntries.values();
    }

    void addPendingEntry(@NotNull PendingEntry entry) {
        pendingEntries.put(entry.getTarget().getRepoPath(), entry);
    }

    @Override
    public String toString() {
        return path.isRoot() ? "." : path.asString();
    }

    @Override
    public @NotNull WorkingCopySelection getTree() {
        return selection;
    }
}
