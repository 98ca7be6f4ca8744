/*
 * Forwards each of the four walk events to two visitors, so one visitor can be layered over
 * another without either knowing of the other.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Hands every walk event first to an outer visitor, then to an inner one.
 */
final class DecoratedTreeVisitor implements TreeVisitor {
    private final TreeVisitor outer;
    private final TreeVisitor inner;

    DecoratedTreeVisitor(@NotNull TreeVisitor outer, @NotNull TreeVisitor inner) {
        this.outer = outer;
        this.inner = inner;
    }

    @Override
    public void visitFile(FileStatus file) {
        // For every event the outer visitor runs before the inner one, which matters whenever the
        // two act on shared state.
        outer.visitFile(file);
        inner.visitFile(file);
    }

    @Override
    public void visitDirectory(DirectoryNode directory) {
        outer.visitDirectory(directory);
        inner.visitDirectory(directory);
    }

    @Override
    public void visitEntry(RepoPath path) {
        outer.visitEntry(path);
        inner.visitEntry(path);
    }

    @Override
    public void visitSkipped(@NotNull RepoPath path) {
        outer.visitSkipped(path);
        inner.visitSkipped(path);
    }
}
