package talvatra;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;

/**
 * What is selected in the main view: the working-copy root, the selected directory and the
 * selected entries of its file list with their status.
 */
public final class NodeSelection {
    private final Path rootPath;
    private final Path directory;
    private final List<Status> entries;
    private WorkingCopySelection model;

    public NodeSelection(@NotNull Path rootPath, @NotNull Path directory, @NotNull List<Status> entries) {
        this.rootPath = rootPath;
        this.directory = directory;
        this.entries = List.copyOf(entries);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @NotNull
    public Path getRootPath() {
        return rootPath;
    }

    @NotNull
    public Path getDirectory() {
        return directory;
    }

    @NotNull
    public List<Status> getStatuses() {
        return Collections.unmodifiableList(entries);
    }

    @NotNull
    public List<Path> getPaths() {
        final List<Path> paths = new ArrayList<>();
        for (Status status : entries) {
            paths.add(Paths.get(status.getPath()));
        }
        return paths;
    }

    /** This selection over the status model of its working copy, which the node look-ups below read. */
    @NotNull
    public NodeSelection withModel(@NotNull WorkingCopySelection model) {
        this.model = model;
        return this;
    }

    /** What this selection covers: the items of its working copy. */
    @NotNull
    public SelectionConfig getConfig() {
        return new SelectionConfig(SvnTarget.forPath(rootPath));
    }

    @org.jetbrains.annotations.Nullable
    public SvnNode findNodeFor(@NotNull MergeInfoPath path) {
        return model.getNode(path);
    }

    /** True if a nested working copy (switched or external) lies below node. */
    public boolean isNested(@NotNull SvnNode node) {
        for (SvnNode entry : model.getEntries()) {
            if (!entry.getPath().equals(node.getPath()) && entry.getPath().startsWith(node.getPath())) {
                return true;
            }
        }
        return false;
    }

    /** Walks the model's directories from path down, as {@link WorkingCopySelection#visit}. */
    public void collect(@NotNull MergeInfoPath path, @NotNull WorkingCopySelection.Visitor visitor) {
        model.visit(path, visitor);
    }

    public boolean allMatch(@NotNull java.util.function.Predicate<Status> condition) {
        return entries.stream().allMatch(condition);
    }

    /** The selected entries as items of the model set by withModel, else of a model of the working copy read now. */
    @NotNull
    public List<SvnNode> getEntries() {
        final WorkingCopySelection model = this.model != null ? this.model : new WorkingCopySelection(rootPath, null);
        try {
            if (model != this.model) {
                model.refresh(SvnClientFactory.DEFAULT);
            }
        } catch (org.apache.subversion.javahl.ClientException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        final List<SvnNode> result = new ArrayList<>();
        for (Path path : getPaths()) {
            final SvnNode node = model.getNode(model.relativize(path));
            if (node != null) {
                result.add(node);
            }
        }
        return result;
    }

    /** True when exactly one entry is selected, and it is a file if filesOnly. */
    public boolean matches(boolean filesOnly) {
        return entries.size() == 1 && (!filesOnly || !Files.isDirectory(Paths.get(entries.get(0).getPath())));
    }

    /** The single selected entry as an item of the working copy's model; null when there is none. */
    @org.jetbrains.annotations.Nullable
    public SvnNode getEntry() {
        final List<SvnNode> nodes = entries.size() == 1 ? getEntries() : List.of();
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    /** The nodes acted on: those of the selected entries, or the shown directory's when none is selected. */
    @NotNull
    public java.util.Set<SvnNode> getNodes() {
        if (!isEmpty()) {
            return new java.util.LinkedHashSet<>(getEntries());
        }
        final RepoPath path = model != null ? model.relativize(directory) : null;
        final SvnNode node = path != null ? model.getNode(path) : null;
        return node != null ? java.util.Set.of(node) : java.util.Set.of();
    }

    public int getNodeCount() {
        return getNodes().size();
    }

    /** The root node of the model the selection is read against; null before withModel. */
    @org.jetbrains.annotations.Nullable
    public SvnNode getRoot() {
        return model != null ? model.getRoot() : null;
    }

    /** Commands on the main view's selection take directories with their contents. */
    public boolean isRecursive() {
        return true;
    }
}
