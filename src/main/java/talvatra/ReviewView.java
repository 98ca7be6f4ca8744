package talvatra;

import java.nio.file.Path;
import java.util.List;

import org.apache.subversion.javahl.types.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The review view: every changed item of the working copy (local changes, unversioned and missing
 * items) with its status, to look over before a commit. State: the column widths.
 */
public final class ReviewView extends View {
    private static final String[] COLUMNS = {"Path", "Status", "Properties", "Changelist"};
    private static final int[] WIDTHS = {360, 110, 90, 110};

    private final Project project;
    private Table table;

    public ReviewView(@NotNull Project project) {
        this.project = project;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        table = new Table(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        for (int i = 0; i < COLUMNS.length; i++) {
            final TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(COLUMNS[i]);
            column.setWidth(WIDTHS[i]);
        }
        refresh();
        return table;
    }

    @Override
    public void refresh() {
        if (table == null || table.isDisposed()) {
            return;
        }
        final List<Status> changes = project.status(project.getRoot(), true, false);
        changes.sort((a, b) -> a.getPath().compareToIgnoreCase(b.getPath()));
        final java.util.Map<Path, List<Path>> conflicts = Tree2.groupConflicts(project.getRoot(), changes);
        table.setRedraw(false);
        try {
            table.removeAll();
            for (Status status : changes) {
                final Path path = Path.of(status.getPath());
                if (Tree2.isConflictFile(conflicts, path)) {
                    continue;
                }
                final String node = Tree2.statusText(status.getNodeStatus()) + Tree2.conflictText(conflicts, path);
                final String props = Tree2.statusText(status.getPropStatus());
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
            table.setRedraw(true);
        }
    }

    @Override
    @Nullable
    public String getState() {
        if (table == null || table.isDisposed()) {
            return null;
        }
        final StringBuilder state = new StringBuilder();
        for (TableColumn column : table.getColumns()) {
            state.append(state.isEmpty() ? "" : ",").append(column.getWidth());
        }
        return state.toString();
    }

    @Override
    public void setState(@Nullable String state) {
        final TableColumn[] columns = table.getColumns();
        if (state == null) {
            for (int i = 0; i < columns.length; i++) {
                columns[i].setWidth(WIDTHS[i]);
            }
            return;
        }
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
