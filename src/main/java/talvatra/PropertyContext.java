/*
 * Fetches the properties of the selected revisions and shows them. It holds a session of revisions
 * taken from the selection and serves as its own editor. setProperty adds each property to the
 * builder it is given, and end posts to the UI thread a window over the owner that lists one row
 * per revision and property.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The property history of the selected revisions: the session of revisions to fetch, and the
 * editor that takes their properties and, at the end, shows them in a window over the owner (one
 * row per revision and property).
 */
public final class PropertyContext implements PropertyEditor {
    private final PropertySession session;
    private final Authentication owner;
    private final String title;

    public PropertyContext(@NotNull FileSelection selection, @NotNull Authentication owner) {
        this.session = new PropertySession(selection.getRevisions(false));
        this.owner = owner;
        this.title = "Property History";
    }

    @NotNull
    public PropertySession getSession() {
        return session;
    }

    @NotNull
    public PropertyEditor getEditor() {
        return this;
    }

    @Override
    public void begin() {
    }

    @Override
    public void setProperty(@NotNull PropertyMapBuilder properties, @NotNull SvnProperty property) {
        // Properties go into the caller's builder; the editor itself keeps no state.
        properties.put(property);
    }

    /** Shows the fetched properties (on the UI thread). */
    @Override
    public void end(@Nullable OperationResult result) {
        // end may run off the UI thread, so the window is built through asyncExec. The owner may
        // have closed by then, in which case nothing is shown.
        SwtDisplay.asyncExec(() -> {
            if (owner.isDisposed()) {
                return;
            }
            final Shell shell = new Shell(owner.getShell(), SWT.SHELL_TRIM);
            shell.setText(Internationalization.translate(title, WidgetType.label, null));
            shell.setLayout(new FillLayout());
            final Table table = new Table(shell, SWT.FULL_SELECTION | SWT.BORDER);
            table.setHeaderVisible(true);
            for (String column : new String[] {"Revision", "Property", "Value"}) {
                final TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
                tableColumn.setText(Internationalization.translate(column, WidgetType.label, null));
                // The Value column is 300 pixels wide and the other two are 120.
                tableColumn.setWidth(column.equals("Value") ? 300 : 120);
            }
            // A revision without properties adds no row.
            for (RevisionEntry entry : session.getRevisions(true)) {
                for (SvnProperty property : entry.getProperties().asMap().values()) {
                    new TableItem(table, SWT.NONE).setText(new String[] {String.valueOf(RevisionEntry.revisionOf(entry)), property.getName(),
                        property.isBinary() ? "(binary)" : property.getTextValue()});
                }
            }
            shell.setSize(600, 300);
            shell.open();
        });
    }
}
