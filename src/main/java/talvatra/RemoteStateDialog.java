/*
 * Opens the remote-state window for a project selection. open runs load on a daemon thread and
 * hands the resulting model to the UI thread for show. load refreshes the working-copy status,
 * maps the selected paths to targets and runs RemoteStateRefreshAction on a pool of four threads.
 * It then builds a RemoteStateModel in the innermost working-copy entry that contains the shown
 * directory. show lays out the column tree and a summary line, and fill walks the model
 * recursively while counting changed entries.
 */
package talvatra;

import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.subversion.javahl.ClientException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Refresh Remote State: reads the remote state of the main view's selection through
 * {@link RemoteStateRefreshAction} and shows the remote-state tree of the shown directory in a
 * window, with what changed in the repository since the working copy's revision.
 */
public final class RemoteStateDialog {
    public static final String TITLE = "Remote State";
    private static final Logger LOG = LoggerFactory.getLogger("talvatra.remote-state");
    /**
     * The order of these columns must match the order of the texts that fill sets for each row.
     */
    private static final String[] COLUMNS = {"Name", "Repository", "Revision", "Author", "Kind", "Size", "Modified", "Lock"};

    private RemoteStateDialog() {
    }

    /** Refreshes in the background, then opens the window over parent. */
    public static void open(@NotNull Shell parent, @NotNull Project project, @NotNull NodeSelection selection) {
        final Display display = parent.getDisplay();
        final Authentication owner = new Authentication(parent);
        // Callbacks from the working copy go through display.asyncExec, so they run on the UI
        // thread.
        final WorkingCopy workingCopy = new WorkingCopy(project.getRoot(), owner, display::asyncExec, project.getClientFactory());
        final Thread thread = new Thread(() -> {
            try {
                final RemoteStateModel model = load(workingCopy, selection, owner);
                // Widgets are touched only inside asyncExec, and the parent may have been closed
                // while load was running.
                display.asyncExec(() -> {
                    if (!parent.isDisposed()) {
                        show(parent, model);
                    }
                });
            } catch (ClientException e) {
                ErrorHandler.handle(e, owner, LOG);
            } catch (RuntimeException e) {
                // Unchecked failures are wrapped so that they reach the same error handler as
                // client errors.
                ErrorHandler.handle(ClientException.fromException(e), owner, LOG);
            }
        }, "remote-state");
        // As a daemon, the thread does not keep the application running if it exits during a
        // refresh.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Reads the working copy's status, refreshes the remote state of the selected items (of the
     * shown directory if none is selected) and returns the tree of the shown directory, built in
     * the (nested) working copy it lies in; null if its remote state could not be read.
     */
    public static @Nullable RemoteStateModel load(@NotNull WorkingCopy workingCopy, @NotNull NodeSelection selection, @NotNull Authentication owner)
            throws ClientException {
        workingCopy.refresh();
        final WorkingCopySelection model = workingCopy.getModel();
        final List<SvnTarget> targets = new ArrayList<>();
        // A path outside the working copy relativizes to null and is skipped, so the target list
        // may end up empty.
        for (Path path : selection.isEmpty() ? List.of(selection.getDirectory()) : selection.getPaths()) {
            final RepoPath relative = model.relativize(path);
            if (relative != null) {
                targets.add(model.getRootPath().getRoot().getTarget(relative));
            }
        }
        // The refresh action receives this pool, and the finally block shuts it down even when the
        // refresh throws.
        final ExecutorService executor = Executors.newFixedThreadPool(4);
        try (ActionContext environment = workingCopy.createSvnEnvironment()) {
            final ChangeSet changes = new ChangeSet(List.of(selection.withModel(model)), new WorkingCopyList(List.of(model)), environment);
            final RemoteStateRefreshAction action = RemoteStateRefreshAction.create(changes, targets, true, new RemoteStateOptions(true, true), executor, owner);
            // When create returns null, no refresh runs, and the tree below is built from whatever
            // remote state the model already holds.
            if (action != null) {
                action.perform(environment.getOperationContext(), Repository.NONE, CancelCheck.NONE);
            }
        } finally {
            executor.shutdown();
        }
        final RepoPath directory = model.relativize(selection.getDirectory());
        if (directory == null) {
            return null;
        }
        // Keeps the deepest entry that contains the directory, whatever the order of the entries.
        // An entry replaces top only if it lies at or below the current top. For example, with
        // directory a/b/c and entries a and a/b, reaching a after a/b leaves top at a/b, because a
        // does not start with a/b.
        SvnNode top = model.getRoot();
        for (SvnNode entry : model.getEntries()) {
            if (directory.startsWith(entry.getPath()) && entry.getPath().startsWith(top.getPath())) {
                top = entry;
            }
        }
        final RemoteStateMap map = RemoteStateMap.build(model, top);
        // A null map, or a model without a root path, gives null, and show then reports that the
        // state could not be read.
        final RemoteStateModel result = map != null ? new RemoteStateModel(directory.relativeTo(top.getPath()), map, new ProgressReporter(CancelCheck.NONE)) : null;
        return result != null && result.getRootPath() != null ? result : null;
    }

    /** The window with the tree, all levels shown; the line below counts the changed items. */
    static @NotNull Shell show(@NotNull Shell parent, @Nullable RemoteStateModel model) {
        final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText(Labels.toMenuLabel(TITLE));
        shell.setLayout(new GridLayout(1, false));
        final Tree tree = new Tree(shell, SWT.BORDER | SWT.FULL_SELECTION);
        tree.setHeaderVisible(true);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (String name : COLUMNS) {
            final TreeColumn column = new TreeColumn(tree, SWT.LEFT);
            column.setText(Internationalization.translate(name, WidgetType.label, null));
            // The Name column is 220 pixels wide and every other column is 90.
            column.setWidth(name.equals("Name") ? 220 : 90);
        }
        final Label summary = new Label(shell, SWT.NONE);
        summary.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        if (model == null) {
            summary.setText(Labels.translate("The remote state could not be read."));
        } else {
            final RemoteEntry root = model.getRootEntry();
            final int changed = fill(new TreeItem(tree, SWT.NONE), root, model);
            // The root entry is cast to RemoteNode, so the model's root has to be a directory. The
            // revision shown is the one in that node's working-copy status.
            final long revision = ((RemoteNode) root).getSvnNode().getSvnStatus().getRevisionNumber();
            // For example, 3 changed entries at revision 120 give "3 items changed in the
            // repository since revision 120", with the middle words translated.
            summary.setText(changed + " " + Labels.translate("items changed in the repository since revision") + " " + revision);
        }
        shell.setSize(900, 500);
        shell.open();
        return shell;
    }

    /** Shows entry in item and its children below it; returns the number of changed entries. */
    private static int fill(@NotNull TreeItem item, @NotNull RemoteEntry entry, @NotNull RemoteStateModel model) {
        item.setData(entry);
        // The texts follow COLUMNS. A missing author, kind, date or lock owner, or a negative
        // revision or size (-1 for directories and for files gone from HEAD), leaves the cell
        // empty. A changed PendingFileNode shows as new, and any other changed entry shows as
        // changed.
        item.setText(new String[] {
            entry.getName(),
            entry.isChanged() ? Labels.translate(entry instanceof PendingFileNode ? "new" : "changed") : "",
            entry.getRevision() >= 0 ? Long.toString(entry.getRevision()) : "",
            entry.getAuthor() != null ? entry.getAuthor() : "",
            entry.getKind() != null ? entry.getKind().name().toLowerCase() : "",
            entry.getSize() >= 0 ? Long.toString(entry.getSize()) : "",
            entry.getModified() != null ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(entry.getModified()) : "",
            entry.isLocked() && entry.getLockOwner() != null ? entry.getLockOwner() : "",
        });
        // Counts this entry plus the changed entries below it. For example, a changed directory
        // holding two changed files gives 3.
        int changed = entry.isChanged() ? 1 : 0;
        for (RemoteEntry child : model.getChildren(entry)) {
            changed += fill(new TreeItem(item, SWT.NONE), child, model);
        }
        // The item is expanded after its children are added, so every level is open when the
        // window appears.
        item.setExpanded(true);
        return changed;
    }
}
