package talvatra;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.types.NodeKind;
import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;

/**
 * Walks a working copy below a base directory for a commit plan: reads the SVN status of each
 * target (unchanged items too) and reports directories (each once per VisitSet), files, nested
 * externals (visitEntry) and skipped items, with paths relative to the base, parents before
 * children. SVN errors are thrown as InvalidPathException.
 */
public final class WorkingCopyWalker {
    private final Path base;
    private final Path root;
    private final VisitSet visited;
    private final CopyClient client;

    WorkingCopyWalker(@NotNull Path base, @NotNull Path root, @NotNull VisitSet visited, @NotNull CopyClient client) {
        this.base = base.toAbsolutePath().normalize();
        this.root = root.toAbsolutePath().normalize();
        this.visited = visited;
        this.client = client;
    }

    /**
     * Walks each target at its depth; targets outside the working copy root are reported skipped.
     * local also reports ignored items (as skipped). Stops between items once options says
     * cancelled.
     */
    public void walk(@NotNull PathSet targets, boolean local, @NotNull TreeVisitor visitor, @NotNull VisitOptions options) {
        final List<PathSetEntry> entries = targets.getEntries();
        entries.sort(Comparator.comparing(PathSetEntry::getPath));
        final Set<Path> files = new HashSet<>();
        for (PathSetEntry entry : entries) {
            final Path target = PathResolver.resolve(base, entry.getPath()).toAbsolutePath().normalize();
            if (options.isCancelled()) {
                return;
            }
            if (!target.startsWith(root)) {
                visitor.visitSkipped(entry.getPath());
                continue;
            }
            try {
                client.statusAt(target, entry.getDepth(), true, false, local, true, null, (p, status) -> {
                    if (status != null && !options.isCancelled()) {
                        report(Path.of(status.getPath()).toAbsolutePath().normalize(), target, status, visitor, files);
                    }
                });
            } catch (ClientException e) {
                throw new InvalidPathException(e);
            }
        }
    }

    private void report(Path path, Path target, Status status, TreeVisitor visitor, Set<Path> files) {
        final RepoPath relative = PathUtil.relativize(base, path);
        if (status.getNodeStatus() == Status.Kind.external && !path.equals(target)) {
            visitor.visitEntry(relative);
        } else if (status.getNodeStatus() == Status.Kind.ignored) {
            visitor.visitSkipped(relative);
        } else if (status.getNodeKind() == NodeKind.dir || status.getNodeKind() == NodeKind.none && Files.isDirectory(path)) {
            if (visited.visit(path)) {
                visitor.visitDirectory(new DirectoryNode(relative, path, status, null));
            }
        } else if (files.add(path)) {
            visitor.visitFile(new FileStatus(relative, path, status));
        }
    }
}
