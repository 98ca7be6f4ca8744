package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Receives what a working-copy walk or scan meets. A walk calls the visit methods; a status scan
 * calls the on methods. Every method does nothing unless overridden.
 */
public interface TreeVisitor {
    default void visitFile(FileStatus file) {
    }

    default void visitDirectory(DirectoryNode directory) {
    }

    /** A nested entry (external or nested working copy) the walk may descend into. */
    default void visitEntry(RepoPath path) {
    }

    default void visitSkipped(@NotNull RepoPath path) {
    }

    default void onStatus(FileStatus status) {
    }

    default void onInfo(DirectoryNode info) {
    }

    /** A scan target starts (path relative to the scanned root). */
    default void onTarget(MergeInfoPath path) {
    }

    /** The scan entered the root of a nested working copy. */
    default void onWorkingCopyRoot(@NotNull MergeInfoPath path) {
    }
}
