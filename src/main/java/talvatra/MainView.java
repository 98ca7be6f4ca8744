/*
 * Shows a working copy as a lazily filled directory tree beside a table of the selected
 * directory's files with their Subversion status. refresh asks the project once for the changes
 * below the root, rebuilds the tree from that map and the disk, reopens the remembered directory
 * and reloads the table. Selecting a tree node reloads the table through showDirectory, and each
 * table reload or table selection change runs the registered selection listeners. getState and
 * setState round-trip the tree's width share and the directory as "weight;relative/path". Widgets
 * exist only after createControl, and refresh, getState and getSelection check for that first.
 */
package talvatra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.apache.subversion.javahl.types.NodeKind;
import org.apache.subversion.javahl.types.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The main view: the working copy's directory tree (left) and the files of the selected directory
 * with their Subversion status (right). Its selection is what the actions act on. State: the width
 * of the tree in percent and the selected directory.
 */
public final class MainView extends View {
    /**
     * Data of the single dummy child given to a directory not yet listed, so the tree shows an
     * expand arrow; fill removes it on first expansion.
     */
    private static final String PLACEHOLDER = "placeholder";

    private final Project project;
    private final List<Runnable> selectionListeners = new ArrayList<>();
    private SashContainer sash;
    private Tree tree;
    private Table table;
    /** Status of every changed item below the root, by path; read on refresh. */
    private Map<Path, Status> changes = new HashMap<>();
    /**
     * Directory whose files the table shows and that refresh reopens in the tree.
     */
    private Path directory;
    /**
     * Share of the sash width, in percent, given to the tree; the table gets the rest.
     */
    private int treeWeight = 30;

    public MainView(@NotNull Project project) {
        this.project = project;
        this.directory = project.getRoot();
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        sash = new SashContainer(parent, SWT.HORIZONTAL);
        tree = new Tree(sash, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        tree.setHeaderVisible(true);
        addColumn(new TreeColumn(tree, SWT.LEFT), "Directory", 200);
        addColumn(new TreeColumn(tree, SWT.LEFT), "Status", 100);
        // A node's subdirectories are listed only when it is opened, not when the tree is built.
        tree.addListener(SWT.Expand, e -> fill((TreeItem) e.item));
        tree.addListener(SWT.Selection, e -> {
            if (e.item != null) {
                showDirectory((Path) e.item.getData());
            }
        });

        table = new Table(sash, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        addColumn(new TableColumn(table, SWT.LEFT), "Name", 220);
        addColumn(new TableColumn(table, SWT.LEFT), "Status", 100);
        addColumn(new TableColumn(table, SWT.LEFT), "Properties", 80);
        addColumn(new TableColumn(table, SWT.RIGHT), "Revision", 70);
        addColumn(new TableColumn(table, SWT.LEFT), "Author", 100);
        // Besides each user selection change, the listeners also run after every table reload in
        // showDirectory.
        table.addListener(SWT.Selection, e -> selectionListeners.forEach(Runnable::run));

        // Weights set by setState before the controls existed take effect here; refresh then fills
        // both panes.
        applyWeights();
        refresh();
        return sash;
    }

    public void addSelectionListener(@NotNull Runnable listener) {
        selectionListeners.add(listener);
    }

    @NotNull
    public Project getProject() {
        return project;
    }

    /** The selected files of the shown directory. */
    @NotNull
    public NodeSelection getSelection() {
        final List<Status> selected = new ArrayList<>();
        // Before createControl the selection is empty but still names the root and the directory.
        if (table != null) {
            for (TableItem item : table.getSelection()) {
                selected.add((Status) item.getData());
            }
        }
        return new NodeSelection(project.getRoot(), directory, selected);
    }

    @Override
    public void refresh() {
        if (tree == null || tree.isDisposed()) {
            return;
        }
        // A new map on each refresh, so changes reverted since the last one drop out of the status
        // column.
        changes = new HashMap<>();
        for (Status status : project.status(project.getRoot(), true, false)) {
            changes.put(Path.of(status.getPath()), status);
        }
        // Redraw is off during the rebuild and restored in finally even if a status or listing
        // call throws.
        tree.setRedraw(false);
        try {
            tree.removeAll();
            final TreeItem rootItem = new TreeItem(tree, SWT.NONE);
            rootItem.setData(project.getRoot());
            show(rootItem, project.getName());
            fill(rootItem);
            rootItem.setExpanded(true);
            // reveal expands down to the remembered directory, or stops at its deepest ancestor
            // still in the tree if it has gone, and that node becomes the selection.
            final TreeItem selected = reveal(rootItem, directory);
            tree.setSelection(selected);
            // Setting the selection in code fires no Selection event, so the table is loaded
            // directly.
            showDirectory((Path) selected.getData());
        } finally {
            tree.setRedraw(true);
        }
    }

    @Override
    @Nullable
    public String getState() {
        if (sash == null || sash.isDisposed()) {
            return null;
        }
        // Measuring the current widths saves a drag of the sash; before layout gives the panes a
        // size, the last applied weight is kept.
        final int total = tree.getSize().x + table.getSize().x;
        final int weight = total > 0 ? Math.round(100f * tree.getSize().x / total) : treeWeight;
        // Example: tree 300 px, table 700 px and directory root/src/main give "30;src/main";
        // backslashes become slashes so the saved state has one form on every platform.
        return weight + ";" + project.getRoot().relativize(directory).toString().replace('\\', '/');
    }

    @Override
    public void setState(@Nullable String state) {
        // Defaults first, so a null state resets the view to 30 percent and the root.
        treeWeight = 30;
        directory = project.getRoot();
        if (state != null) {
            final int split = state.indexOf(';');
            if (split < 0) {
                // The fields already hold the defaults here, but the widgets are not updated
                // because applyWeights and refresh are skipped.
                throw new IllegalArgumentException(state);
            }
            try {
                // Clamping keeps both panes visible: "2;x" yields 5 and "99;x" yields 95.
                treeWeight = Math.clamp(Integer.parseInt(state.substring(0, split)), 5, 95);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(state, e);
            }
            // normalize folds any ".." before the startsWith check, so "30;../other" resolves
            // outside the root and is ignored, as is a directory that no longer exists, leaving
            // the root.
            final Path dir = project.getRoot().resolve(state.substring(split + 1)).normalize();
            if (dir.startsWith(project.getRoot()) && Files.isDirectory(dir)) {
                directory = dir;
            }
        }
        applyWeights();
        refresh();
    }

    private void applyWeights() {
        if (sash != null) {
            sash.setControlWeight(tree, treeWeight);
            sash.setControlWeight(table, 100 - treeWeight);
            // layout(true) makes the new weights take effect at once.
            sash.layout(true);
        }
    }

    private void showDirectory(@NotNull Path dir) {
        // a refresh of the shown directory selects again the rows of the paths that were selected,
        // scrolled as it was
        final List<String> kept = dir.equals(directory) ? Stream.of(table.getSelection()).map(item -> ((Status) item.getData()).getPath()).toList() : List.of();
        // Switching to another directory starts at the top with nothing selected.
        final int top = dir.equals(directory) ? table.getTopIndex() : 0;
        directory = dir;
        table.setRedraw(false);
        try {
            table.removeAll();
            final List<Status> files = new ArrayList<>();
            for (Status status : project.status(dir, false, true)) {
                final Path path = Path.of(status.getPath());
                // The directory's own entry and anything that is a directory by node kind or on
                // disk are dropped, so the table lists files only.
                if (!path.equals(dir) && status.getNodeKind() != NodeKind.dir && !Files.isDirectory(path)) {
                    files.add(status);
                }
            }
            // Case-insensitive sort by full path; within one directory that orders by file name.
            files.sort((a, b) -> a.getPath().compareToIgnoreCase(b.getPath()));
            // Conflict files are grouped before any row is made so they can be folded into the row
            // of their conflicted item.
            final Map<Path, List<Path>> conflicts = groupConflicts(project.getRoot(), files);
            for (Status status : files) {
                // A conflict file gets no row of its own; its name shows in its item's status
                // instead, such as "conflicted (+B, L, R)" in base, local, repository order.
                if (isConflictFile(conflicts, Path.of(status.getPath()))) {
                    continue;
                }
                final TableItem item = new TableItem(table, SWT.NONE);
                item.setData(status);
                final long revision = status.getRevisionNumber();
                item.setText(new String[] {
                    Path.of(status.getPath()).getFileName().toString(),
                    statusText(status.getTextStatus()) + conflictText(conflicts, Path.of(status.getPath())),
                    status.getPropStatus() == Status.Kind.modified || status.getPropStatus() == Status.Kind.conflicted
                        ? statusText(status.getPropStatus()) : "",
                    revision > 0 ? Long.toString(revision) : "",
                    status.getLastCommitAuthor() != null ? status.getLastCommitAuthor() : ""});
                if (kept.contains(status.getPath())) {
                    // The new row is the last one, so its index is the count minus one.
                    table.select(table.getItemCount() - 1);
                }
            }
            // The scroll position is restored after the rows exist; for a new directory top is 0.
            table.setTopIndex(top);
        } finally {
            table.setRedraw(true);
        }
        // Listeners run although no Selection event fired, since the rows and selection were
        // replaced.
        selectionListeners.forEach(Runnable::run);
    }

    /** Adds the subdirectories (on disk and versioned but missing) as children, once. */
    private void fill(@NotNull TreeItem item) {
        // A lone placeholder means the node is not yet listed: it is removed and the listing runs;
        // any other child means it was filled before, so nothing is added twice.
        if (item.getItemCount() == 1 && PLACEHOLDER.equals(item.getItem(0).getData())) {
            item.getItem(0).dispose();
        } else if (item.getItemCount() > 0) {
            return;
        }
        final Path dir = (Path) item.getData();
        // The TreeSet merges a directory found both on disk and in the change map, and keeps
        // children sorted by path.
        final TreeSet<Path> dirs = new TreeSet<>();
        try (Stream<Path> children = Files.list(dir)) {
            // The .svn administrative directory is not shown as a child.
            children.filter(Files::isDirectory).filter(p -> !p.getFileName().toString().equals(".svn")).forEach(dirs::add);
        } catch (IOException e) {
            // A listing failure is logged and the node still gets the versioned directories from
            // the change map.
            Frame.log.warn("cannot list " + dir + ": " + e.getMessage());
        }
        for (Map.Entry<Path, Status> change : changes.entrySet()) {
            // Directories that are missing on disk but still versioned are found only here, among
            // changes whose direct parent is this node.
            if (dir.equals(change.getKey().getParent()) && change.getValue().getNodeKind() == NodeKind.dir) {
                dirs.add(change.getKey());
            }
        }
        for (Path child : dirs) {
            final TreeItem childItem = new TreeItem(item, SWT.NONE);
            childItem.setData(child);
            show(childItem, child.getFileName().toString());
            // Only a directory that exists on disk gets a placeholder; a missing one is a leaf
            // with no expand arrow.
            if (Files.isDirectory(child)) {
                new TreeItem(childItem, SWT.NONE).setData(PLACEHOLDER);
            }
        }
    }

    /** Name and status of a directory: its own, else whether something below it changed. */
    private void show(@NotNull TreeItem item, @NotNull String name) {
        final Path dir = (Path) item.getData();
        final Status own = changes.get(dir);
        // Example: with one change at root/a/x.txt and no status of their own, both root and
        // root/a show "changes below".
        String status = own != null ? statusText(own.getNodeStatus()) : "";
        if (status.isEmpty()) {
            for (Path changed : changes.keySet()) {
                // Path.startsWith compares whole name elements, so root/ab is not counted as below
                // root/a.
                if (changed.startsWith(dir) && !changed.equals(dir)) {
                    status = "changes below";
                    break;
                }
            }
        }
        item.setText(new String[] {name, status});
    }

    private TreeItem reveal(@NotNull TreeItem rootItem, @NotNull Path target) {
        TreeItem current = rootItem;
        outer:
        while (!target.equals(current.getData())) {
            fill(current);
            current.setExpanded(true);
            for (TreeItem child : current.getItems()) {
                // When no child's path is a prefix of the target, the loop breaks and returns this
                // deepest match.
                if (child.getData() instanceof Path p && target.startsWith(p)) {
                    current = child;
                    continue outer;
                }
            }
            break;
        }
        return current;
    }

    /**
     * The conflict files (.base, .local, .repository) among the statuses, by the conflicted item
     * they belong to, as the {@link ConflictGrouper} groups them.
     */
    @NotNull
    static Map<Path, List<Path>> groupConflicts(@NotNull Path root, @NotNull List<Status> statuses) {
        final WorkingCopyRoot workingCopy = new WorkingCopyRoot(root, null);
        final ConflictGrouper grouper = new ConflictGrouper();
        for (Status status : statuses) {
            final Path path = Path.of(status.getPath());
            // Each status goes to the grouper with its path relative to the given root and its
            // absolute path.
            final RepoPath relative = MergeInfoPath.parse(workingCopy.getPath().relativize(path).toString());
            grouper.addStatus(workingCopy.getTarget(relative), new FileStatus(relative, path, status));
        }
        final Map<Path, List<Path>> result = new HashMap<>();
        for (ConflictTriple triple : grouper.groupConflicts()) {
            // Each conflicted item's path maps to its three conflict file paths in base, local,
            // repository order, which conflictText keeps.
            result.put(triple.getTarget().getPath(), List.of(triple.getBase().getPath(), triple.getLocal().getPath(), triple.getRepository().getPath()));
        }
        return result;
    }

    /** True for a conflict file, which is shown with its conflicted item. */
    static boolean isConflictFile(@NotNull Map<Path, List<Path>> conflicts, @NotNull Path path) {
        // Every group is searched, so the cost grows with the number of conflicts.
        return conflicts.values().stream().anyMatch(files -> files.contains(path));
    }

    /** The conflict files grouped with a conflicted item, as shown after its status. */
    @NotNull
    static String conflictText(@NotNull Map<Path, List<Path>> conflicts, @NotNull Path path) {
        final List<Path> files = conflicts.get(path);
        // Example: a conflicted item with files B, L and R gives " (+B, L, R)"; any other path
        // gives an empty string.
        return files == null ? "" : " (+" + String.join(", ", files.stream().map(f -> f.getFileName().toString()).toList()) + ")";
    }

    /** The status shown for a kind: empty for unchanged items. */
    @NotNull
    static String statusText(@Nullable Status.Kind kind) {
        // Null, normal and none show blank so unchanged rows stay empty; any other kind shows its
        // enum name, such as "modified".
        if (kind == null || kind == Status.Kind.normal || kind == Status.Kind.none) {
            return "";
        }
        return kind.name();
    }

    private static void addColumn(org.eclipse.swt.widgets.Item column, String text, int width) {
        // The header text goes through translation; the width is in pixels.
        column.setText(Internationalization.translate(text, WidgetType.tableColumn, null));
        // TreeColumn and TableColumn share only Item, so the width is set through whichever type
        // this is.
        if (column instanceof TreeColumn c) c.setWidth(width);
        if (column instanceof TableColumn c) c.setWidth(width);
    }
}
