/*
 * Holds a directory's path, its repository path and the javahl Status and Info records found for
 * it, either of which may be null. isAdded and getDepth read Info first and fall back to Status,
 * while isExternal answers from Status alone.
 */
package talvatra;

import java.nio.file.Path;

import org.apache.subversion.javahl.types.Info;
import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A versioned directory met by a working-copy scan, with its javahl status and/or info record.
 */
public final class DirectoryNode implements TreeNode {
    private final RepoPath repoPath;
    private final Path path;
    private final Status status;
    private final Info info;

    public DirectoryNode(@NotNull MergeInfoPath repoPath, @NotNull Path path, @Nullable Status status, @Nullable Info info) {
        // The path must be a RepoPath at runtime, or the cast fails with ClassCastException.
        this.repoPath = (RepoPath) repoPath;
        this.path = path;
        this.status = status;
        this.info = info;
    }

    /** The path relative to the scanned root. */
    @Override
    public @NotNull RepoPath getRepoPath() {
        return repoPath;
    }

    public @NotNull Path getPath() {
        return path;
    }

    public @Nullable Status getStatus() {
        return status;
    }

    public @Nullable Info getInfo() {
        return info;
    }

    public boolean isExternal() {
        return status != null && (status.getNodeStatus() == Status.Kind.external || status.isFileExternal());
    }

    public boolean isAdded() {
        if (info != null) {
            // A replaced directory counts as added as well.
            return info.getSchedule() == Info.ScheduleKind.add || info.getSchedule() == Info.ScheduleKind.replace;
        }
        return status != null && (status.getNodeStatus() == Status.Kind.added || status.getNodeStatus() == Status.Kind.replaced);
    }

    /** The depth the working copy holds this directory at. */
    public @NotNull Depth getDepth() {
        if (info != null) {
            return Depth.of(info.getDepth());
        }
        // With neither record, Depth.of receives null.
        return Depth.of(status != null ? status.getDepth() : null);
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
