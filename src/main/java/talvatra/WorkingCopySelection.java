/*
 * Keeps a model of one working copy's items, keyed by path below its directory, which refresh
 * rebuilds from one SVN status walk into a new map and publishes in a single write. visit walks
 * the resulting parent/child tree. applyChanges and applyToRemote attach remote state read from
 * the server to nodes of the current map. create and findNode turn file paths into ChangeRefs,
 * noting where a moved item came from. Until the first refresh the map is empty, so getNode
 * returns null and getRoot returns a new childless node on each call.
 */
package talvatra;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status model of one working copy: every item below its directory with its SVN status, read
 * with ISVNClient.status (depth infinity, all entries, unversioned and ignored included).
 */
public final class WorkingCopySelection implements NodeFactory {
    /** Receives each directory of a model walk; returning false skips what lies below it. */
    @FunctionalInterface
    public interface Visitor {
        boolean visit(@NotNull SvnNode directory, @NotNull List<FileEntry> files, @NotNull List<SvnNode> directories, @Nullable SvnNode parent);
    }

    private final SvnTarget rootPath;
    private final WorkingCopy workingCopy;
    /**
     * Volatile and replaced whole by refresh, so readers see either the old or the new map, never
     * a partly filled one.
     */
    private volatile Map<RepoPath, SvnNode> nodes = Map.of();

    public WorkingCopySelection(@NotNull Path directory, @Nullable WorkingCopy workingCopy) {
        this.rootPath = SvnTarget.forPath(directory);
        this.workingCopy = workingCopy;
    }

    public @Nullable WorkingCopy getWorkingCopy() {
        return workingCopy;
    }

    /** Walks the directories from start down, parents before children. */
    public void visit(@NotNull MergeInfoPath start, @NotNull Visitor visitor) {
        // A start path missing from the model, as before the first refresh, visits nothing.
        final SvnNode node = nodes.get(start);
        if (node != null) {
            visit(node, null, visitor);
        }
    }

    private void visit(SvnNode directory, SvnNode parent, Visitor visitor) {
        final List<FileEntry> files = new ArrayList<>();
        final List<SvnNode> directories = new ArrayList<>();
        for (SvnNode child : directory.getChildren()) {
            if (child.isDirectory()) {
                directories.add(child);
            } else {
                files.add(child);
            }
        }
        // A false return prunes only the subdirectories; this directory's files have already been
        // handed to the visitor.
        if (visitor.visit(directory, files, directories, parent)) {
            for (SvnNode child : directories) {
                visit(child, directory, visitor);
            }
        }
    }

    public @NotNull Path getWorkingDirectory() {
        return rootPath.getPath();
    }

    public @NotNull SvnTarget getRootPath() {
        return rootPath;
    }

    public @NotNull Path toFilePath(@NotNull MergeInfoPath path) {
        return rootPath.getRoot().getTarget(path).getPath();
    }

    /** Reads the statuses again; the model keeps its old content if SVN fails. */
    public void refresh(@NotNull SvnClientFactory clients) throws ClientException {
        final ISVNClient client = clients.createClient();
        try {
            // Statuses are gathered before any node is built, so a failing status call throws
            // before the nodes field is touched, while finally still disposes the client.
            final List<Status> statuses = new ArrayList<>();
            client.status(getWorkingDirectory().toString(), org.apache.subversion.javahl.types.Depth.infinity,
                    false, true, true, false, null, (path, status) -> statuses.add(status));
            final Map<RepoPath, SvnNode> result = new LinkedHashMap<>();
            // The root is seeded with a null status so that every parent chain built by attach
            // ends at it.
            result.put(MergeInfoPath.ROOT, new SvnNode(this, MergeInfoPath.ROOT, null));
            // Sorting by path puts each parent before its children, because a prefix sorts first
            // ("src" < "src/a" < "src/a/B.java"). A child arriving first would get a placeholder
            // parent, which the parent's own node would later replace, dropping the child.
            statuses.sort((a, b) -> a.getPath().compareTo(b.getPath()));
            for (Status status : statuses) {
                // The absolute status path becomes relative to the working directory; for example
                // /wc/src/Main.java under /wc becomes src/Main.java.
                final RepoPath path = MergeInfoPath.parse(getWorkingDirectory().relativize(Path.of(status.getPath()).toAbsolutePath().normalize()).toString());
                final SvnNode node = new SvnNode(this, path, status);
                result.put(path, node);
                attach(result, node);
            }
            nodes = result;
        } finally {
            client.dispose();
        }
    }

    /**
     * Links node to its parent. A parent missing from the map gets a placeholder with null status,
     * which is attached recursively; a path with no parent ends the climb.
     */
    private void attach(Map<RepoPath, SvnNode> result, SvnNode node) {
        final RepoPath parentPath = node.getPath().getParent();
        if (parentPath == null) {
            return;
        }
        SvnNode parent = result.get(parentPath);
        if (parent == null) {
            parent = new SvnNode(this, parentPath, null);
            result.put(parentPath, parent);
            attach(result, parent);
        }
        // Example: for src/a/B.java with no src/a yet, a placeholder src/a is created and linked
        // under src before B.java is added to it.
        parent.addChild(node);
    }

    /** The root item (the working-copy directory). */
    public @NotNull SvnNode getRoot() {
        final SvnNode root = nodes.get(MergeInfoPath.ROOT);
        // Before a refresh this yields a fresh node on each call, so two calls do not return the
        // same object.
        return root != null ? root : new SvnNode(this, MergeInfoPath.ROOT, null);
    }

    public @Nullable SvnNode getNode(@NotNull MergeInfoPath path) {
        return nodes.get(path);
    }

    public @NotNull List<SvnNode> getNodes() {
        // A copy, so callers can change the list without touching the map, and the list stays
        // fixed when refresh swaps the map.
        return new ArrayList<>(nodes.values());
    }

    /** The path of file relative to this working copy, or null if it lies outside. */
    public @Nullable RepoPath relativize(@NotNull Path file) {
        final Path absolute = file.toAbsolutePath().normalize();
        // Path.startsWith compares whole name elements, so /wc2/x is not counted as lying inside
        // /wc.
        return absolute.startsWith(getWorkingDirectory()) ? MergeInfoPath.parse(getWorkingDirectory().relativize(absolute).toString()) : null;
    }

    /** The working copies of this model: its root and every switched or external directory below it. */
    public @NotNull List<SvnNode> getEntries() {
        final List<SvnNode> result = new ArrayList<>();
        result.add(getRoot());
        for (SvnNode node : nodes.values()) {
            // The root is skipped because it was added unconditionally above and must appear once.
            if (!node.getPath().isRoot() && node.isDirectory() && node.isDetached()) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Reads the remote state of entries (status against the server, HEAD listing) into their nodes;
     * items only the repository has become pending entries of their directory. The directories from
     * the working copy at path down to each entry are read too, so the remote tree reaches it.
     */
    public void applyChanges(@NotNull MergeInfoPath path, @NotNull java.util.Collection<PathSetEntry> entries, @NotNull OperationContext context,
                             @NotNull CancelCheck cancel) throws ClientException {
        final ISVNClient client = context.getClientManager().createClient();
        try {
            for (PathSetEntry entry : entries) {
                // Cancellation is checked only between entries; entries already read keep the
                // state applied to them.
                if (cancel.isCancelled()) {
                    return;
                }
                final Map<Path, RemoteStateInfo> infos = new LinkedHashMap<>();
                // Climbs from the entry's parent while still inside path. For path a and entry
                // a/b/c, it reads a/b and then a, each at depth EMPTY.
                for (RepoPath dir = entry.getPath().getParent(); dir != null && dir.startsWith(path); dir = dir.getParent()) {
                    infos.putAll(RemoteStateInfo.read(client, toFilePath(dir), Depth.EMPTY));
                }
                // The entry's own read comes last, so its results replace any earlier ones for the
                // same files.
                infos.putAll(RemoteStateInfo.read(client, toFilePath(entry.getPath()), entry.getDepth()));
                infos.forEach((file, info) -> {
                    final RepoPath relative = relativize(file);
                    final SvnNode node = relative != null ? nodes.get(relative) : null;
                    final SvnNode parent = relative != null && relative.getParent() != null ? nodes.get(relative.getParent()) : null;
                    // A known node takes the remote state. An unknown item whose directory is in
                    // the model becomes a pending entry there. Anything else, such as a file
                    // outside the working copy, is dropped.
                    if (node != null) {
                        node.setRemoteStateInfo(info);
                    } else if (parent != null) {
                        parent.addPendingEntry(new PendingEntry(rootPath.getRoot().getTarget(relative), info));
                    }
                });
            }
        } finally {
            client.dispose();
        }
    }

    /** Reads the remote state again for entries with versioned nodes still lacking it; true once none lacks it. */
    public boolean applyToRemote(@NotNull MergeInfoPath path, @NotNull java.util.Collection<PathSetEntry> entries, @NotNull OperationContext context,
                                 @NotNull CancelCheck cancel) throws ClientException {
        // Only entries still lacking remote state are read again. With none lacking, nothing is
        // read and the result is true; a cancelled read usually leaves some lacking, so the result
        // is false.
        final List<PathSetEntry> lacking = new ArrayList<>(entries);
        lacking.removeIf(entry -> !lacksRemoteState(entry));
        applyChanges(path, lacking, context, cancel);
        return lacking.stream().noneMatch(this::lacksRemoteState);
    }

    private boolean lacksRemoteState(PathSetEntry entry) {
        for (SvnNode node : nodes.values()) {
            final RepoPath relative = node.getPath().relativeTo(entry.getPath());
            // Coverage by depth: the entry itself always, everything below at INFINITY, nothing
            // else at EMPTY, direct children at other depths, and at FILES only non-directories.
            // Example: entry src at FILES covers src/Main.java but neither src/util nor
            // src/util/X.java.
            final boolean covered = relative != null && (relative.isRoot() || entry.getDepth() == Depth.INFINITY
                    || entry.getDepth() != Depth.EMPTY && !relative.asString().contains("/") && (entry.getDepth() != Depth.FILES || !node.isDirectory()));
            // Only versioned nodes count, since unversioned items have no server state to wait
            // for.
            if (covered && node.isVersionedNode() && node.getRemoteStateInfo() == null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public @NotNull ChangeRef create(@NotNull Path path, NodeKind kind) {
        final ChangeRef ref = findNode(path, kind);
        if (ref == null) {
            // Unlike findNode, a path outside the working copy is an error here.
            throw new IllegalArgumentException(path + " is not below " + getWorkingDirectory());
        }
        return ref;
    }

    @Override
    public @Nullable ChangeRef findNode(@NotNull Path path, NodeKind kind) {
        final RepoPath relative = relativize(path);
        if (relative == null) {
            return null;
        }
        final SvnNode node = nodes.get(relative);
        final Status status = node != null ? node.getSvnStatus() : null;
        ChangeRef source = null;
        // When SVN reports a move, the source path becomes its own ChangeRef if it lies inside the
        // working copy; otherwise the source stays null.
        if (status != null && status.getMovedFromAbspath() != null) {
            final Path from = Path.of(status.getMovedFromAbspath());
            final RepoPath fromPath = relativize(from);
            source = fromPath != null ? new ChangeRef(rootPath.getRoot().getTarget(fromPath), kind == NodeKind.DIR) : null;
        }
        // An explicit kind wins. With a null kind, the model's node decides, and a path unknown to
        // the model counts as a file.
        final boolean directory = kind != null ? kind == NodeKind.DIR : node != null && node.isDirectory();
        return new ChangeRef(rootPath.getRoot().getTarget(relative), directory, source);
    }

}
