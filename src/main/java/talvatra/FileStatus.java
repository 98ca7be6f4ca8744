package talvatra;

import java.nio.file.Path;

import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SVN status of one file met by a working-copy scan (a javahl status record and its paths).
 */
public final class FileStatus implements TreeNode {
    private final RepoPath repoPath;
    private final Path path;
    private final Status status;

    public FileStatus(@NotNull MergeInfoPath repoPath, @NotNull Path path, @NotNull Status status) {
        this.repoPath = (RepoPath) repoPath;
        this.path = path;
        this.status = status;
    }

    /** The path relative to the scanned root. */
    @Override
    public @NotNull RepoPath getRepoPath() {
        return repoPath;
    }

    public @NotNull Path getPath() {
        return path;
    }

    public @NotNull Status getStatus() {
        return status;
    }

    public @Nullable String getLockToken() {
        return status.getLocalLock() != null ? status.getLocalLock().getToken() : null;
    }

    public boolean isIgnored() {
        return status.getNodeStatus() == Status.Kind.ignored;
    }

    /** Whether the file has a text, property or tree conflict. */
    public @NotNull Boolean getConflicted() {
        return status.isConflicted();
    }

    /** Unchanged and versioned (text and properties). */
    public boolean isNormal() {
        final Status.Kind kind = status.getNodeStatus();
        return kind == Status.Kind.normal || kind == Status.Kind.none && status.isManaged();
    }

    @Override
    public String toString() {
        return path + " " + status.getNodeStatus();
    }
}
