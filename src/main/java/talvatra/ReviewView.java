/*
 * Lists the working copy's changed items in a table above a diff panel and shows the diff of the
 * single selected file. createControl builds the table and panel, wires selection to showDiff and
 * fills the table through refresh; refresh asks the project for status, sorts it by path and drops
 * rows that have no status text. Each table item carries its Status as data, which showDiff reads
 * back to find the path and kind. getState and setState save and restore the column widths as
 * comma-separated numbers.
 */
package talvatra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.types.Revision;

import org.apache.subversion.javahl.types.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.FileEntry;
import com.miratra.q.io.LineEndings;

/**
 * The review view: every changed item of the working copy (local changes, unversioned and missing
 * items) with its status, to look over before a commit, and below them the selected file's diff
 * against its base. State: the column widths.
 */
public final class ReviewView extends View {
    /**
     * Header texts and default pixel widths, matched by index; setState with null falls back to
     * these widths.
     */
    private static final String[] COLUMNS = {"Path", "Status", "Properties", "Changelist"};
    private static final int[] WIDTHS = {360, 110, 90, 110};

    private final Project project;
    private Table table;
    /** The read-only diff of the selected file against its base, below the table. */
    private DiffDialogController diff;

    public ReviewView(@NotNull Project project) {
        this.project = project;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        // The table takes the top pane of a vertical sash and the diff panel the bottom one.
        final SashForm sash = new SashForm(parent, SWT.VERTICAL);
        table = new Table(sash, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        for (int i = 0; i < COLUMNS.length; i++) {
            final TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(COLUMNS[i]);
            column.setWidth(WIDTHS[i]);
        }
        final Composite diffPanel = new Composite(sash, SWT.NONE);
        diffPanel.setLayout(new FillLayout());
        // The diff controller gets a context that carries only the project: an empty theme,
        // callbacks that ignore every event, null branch, revision and status models, and fresh
        // options.
        diff = new DiffDialogController(new SvnContext() {
            public Project getProject() {
                return project;
            }

            public Theme getTheme() {
                return new Theme() { };
            }

            public Callbacks getCallbacks() {
                return event -> { };
            }

            public BranchModel getBranchModel() {
                return null;
            }

            public RevisionCache getRevisionCache() {
                return null;
            }

            public WorkingCopySelection getStatusModel() {
                return null;
            }

            public Options getPreferences() {
                return new Options();
            }
        });
        // The diff is built inside diffPanel once, and each selection change only swaps the input
        // it shows.
        diff.openDialog(diffPanel);
        table.addListener(SWT.Selection, e -> showDiff());
        // The table gets three fifths of the height and the diff two fifths.
        sash.setWeights(3, 2);
        // Fills the table before the control is returned, so the view is never shown empty.
        refresh();
        return sash;
    }

    /** Shows the selected file's working text against its base; nothing for a directory or several items. */
    private void showDiff() {
        final TableItem[] selected = table.getSelection();
        // Only a single selection yields a path; the item's data is the Status that refresh stored
        // on it.
        final Path path = selected.length == 1 ? Path.of(((Status) selected[0].getData()).getPath()) : null;
        // A directory has no text to diff, so the panel is cleared, as it is for an empty or
        // multiple selection.
        if (path == null || Files.isDirectory(path)) {
            diff.showDiffResult(null);
            return;
        }
        final Status.Kind kind = ((Status) selected[0].getData()).getTextStatus();
        final ByteArrayOutputStream base = new ByteArrayOutputStream();
        try {
            // Added and unversioned items have no base revision, so base stays empty and the left
            // side has no lines.
            if (kind != Status.Kind.added && kind != Status.Kind.unversioned) {
                project.getClient().streamFileContent(path.toString(), Revision.BASE, Revision.BASE, base);
            }
            // A file that is gone from disk (e.g. missing or deleted) gives no working lines.
            final List<String> working = Files.isRegularFile(path) ? lines(Files.readString(path)) : List.of();
            // The left side counts as present when the base had bytes or the item is deleted, so
            // an empty deleted file still shows as existing; the right side is present only while
            // a regular file is on disk.
            diff.showDiffResult(new DiffInput(path.toString(), side(lines(base.toString(StandardCharsets.UTF_8)), base.size() > 0 || kind == Status.Kind.deleted),
                side(working, Files.isRegularFile(path)), new FileEntry(path), new FileEntry(path), false, false, null, null, null, 0));
        } catch (ClientException | IOException e) {
            // A failed base read or file read clears the panel rather than showing a partial diff.
            diff.showDiffResult(null);
        }
    }

    private static SideSnapshot side(@NotNull List<String> lines, boolean exists) {
        // A side is marked binary when any line contains a NUL character (char code 0).
        return new SideSnapshot(lines, lines.stream().anyMatch(line -> line.indexOf(0) >= 0), false, exists ? SideStatus.VALID : SideStatus.MISSING, LineEndings.DEFAULT);
    }

    /** The lines of a text with their separators. */
    private static List<String> lines(@NotNull String text) {
        // Splitting after each newline keeps the separators: "a\nb\n" gives "a\n" and "b\n", and
        // "a\nb" gives "a\n" and "b". Empty text gives no lines, rather than the single empty
        // string split would return.
        return text.isEmpty() ? List.of() : List.of(text.split("(?<=\\n)"));
    }

    @Override
    public void refresh() {
        if (table == null || table.isDisposed()) {
            return;
        }
        // Status of every changed item below the root, in one pass, which is then ordered
        // case-insensitively by path.
        final List<Status> changes = project.status(project.getRoot(), true, false);
        changes.sort((a, b) -> a.getPath().compareToIgnoreCase(b.getPath()));
        // Groups the files that belong to a conflict, so the extra conflict files are skipped and
        // their main item is labelled with the conflict text.
        final java.util.Map<Path, List<Path>> conflicts = MainView.groupConflicts(project.getRoot(), changes);
        table.setRedraw(false);
        try {
            table.removeAll();
            for (Status status : changes) {
                final Path path = Path.of(status.getPath());
                if (MainView.isConflictFile(conflicts, path)) {
                    continue;
                }
                final String node = MainView.statusText(status.getTextStatus()) + MainView.conflictText(conflicts, path);
                final String props = MainView.statusText(status.getPropStatus());
                // Items whose node and property status both have no text, such as unchanged ones,
                // get no row.
                if (node.isEmpty() && props.isEmpty()) {
                    continue;
                }
                final TableItem item = new TableItem(table, SWT.NONE);
                item.setData(status);
                item.setText(new String[] {
                    path.equals(project.getRoot()) ? "." : project.getRoot().relativize(path).toString(),
                    node, props, status.getChangelist() != null ? status.getChangelist() : ""});
            }
        } finally {
            // Redraw is turned back on in finally, so a failed status read cannot leave the table
            // frozen.
            table.setRedraw(true);
        }
    }

    @Override
    @Nullable
    public String getState() {
        if (table == null || table.isDisposed()) {
            return null;
        }
        // With the default widths this yields "360,110,90,110".
        final StringBuilder state = new StringBuilder();
        for (TableColumn column : table.getColumns()) {
            state.append(state.isEmpty() ? "" : ",").append(column.getWidth());
        }
        return state.toString();
    }

    @Override
    public void setState(@Nullable String state) {
        // Expects createControl to have built the table.
        final TableColumn[] columns = table.getColumns();
        // No saved state restores the default widths.
        if (state == null) {
            for (int i = 0; i < columns.length; i++) {
                columns[i].setWidth(WIDTHS[i]);
            }
            return;
        }
        // A count that differs from the columns, or a part that is not a number, throws
        // IllegalArgumentException; widths below 10 are raised to 10, so "5,200,90,110" sets 10,
        // 200, 90 and 110.
        final String[] widths = state.split(",");
        if (widths.length != columns.length) {
            throw new IllegalArgumentException(state);
        }
        try {
            for (int i = 0; i < columns.length; i++) {
                columns[i].setWidth(Math.max(10, Integer.parseInt(widths[i].trim())));
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(state, e);
        }
    }
}
