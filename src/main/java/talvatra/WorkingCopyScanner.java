package talvatra;

import java.nio.file.Path;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.types.NodeKind;
import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;

/**
 * Reads the SVN status below a working-copy root with javahl status and reports each directory
 * (onInfo) and file (onStatus) to a TreeVisitor, with paths relative to the root. SVN errors
 * are thrown as InvalidPathException.
 */
public final class WorkingCopyScanner {
    private final Path root;
    private final Path base;
    private final VisitSet visited;
    private final CopyClient client;

    WorkingCopyScanner(@NotNull Path root, @NotNull Path base, @NotNull VisitSet visited, @NotNull CopyClient client) {
        this.root = root.toAbsolutePath().normalize();
        this.base = base.toAbsolutePath().normalize();
        this.visited = visited;
        this.client = client;
    }

    /**
     * Scans each target (relative to the base path) at its depth. getAll also reports unchanged
     * items; ignored items are always reported. Stops between items once options says cancelled.
     */
    public void scan(@NotNull PathSet targets, boolean getAll, @NotNull TreeVisitor visitor, @NotNull VisitOptions options) {
        for (PathSetEntry target : targets.getEntries()) {
            if (options.isCancelled()) {
                return;
            }
            final Path targetPath = target.getPath().isRoot() ? base : base.resolve(target.getPath().asString());
            visitor.onTarget(relative(targetPath));
            try {
                client.statusAt(targetPath, target.getDepth(), getAll, false, true, false, null, (path, status) -> {
                    if (!options.isCancelled()) {
                        report(Path.of(status.getPath()).toAbsolutePath().normalize(), status, visitor);
                    }
                });
            } catch (ClientException e) {
                throw new InvalidPathException(e);
            }
        }
    }

    private void report(Path path, Status status, TreeVisitor visitor) {
        final RepoPath relative = relative(path);
        if (status.getNodeKind() == NodeKind.dir || status.getNodeKind() == NodeKind.none && java.nio.file.Files.isDirectory(path)) {
            if (visited.visit(path)) {
                visitor.onInfo(new DirectoryNode(relative, path, status, null));
            }
        } else {
            visitor.onStatus(new FileStatus(relative, path, status));
        }
    }

    private RepoPath relative(Path path) {
        return path.startsWith(root) ? MergeInfoPath.parse(root.relativize(path).toString()) : MergeInfoPath.parse(path.getFileName().toString());
    }
}
