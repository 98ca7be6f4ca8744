/*
 * Wraps an SWT Table in a one-column grid composite. setItems keeps the full row list, and refresh
 * rebuilds shown (the filtered, sorted subset), recreates every TableItem and restores the
 * selection. shown is the map between table row indices and row objects: getSelectedItems and
 * setSelection both go through it, so it must match the table's items after each refresh. Column i
 * of the table always pairs with columns.get(i); header clicks, the filter field, key presses and
 * the two context menus all end in refresh or in a registered action.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of rows shown through columns ({@link LabelProvider}s): sorted by a column (header
 * click toggles), optionally narrowed by a filter field above it, with a context menu and key
 * shortcuts for registered actions. Hidden columns are shown from the header's menu.
 */
public class TableView {
    private final Composite composite;
    private final Table table;
    private final List<LabelProvider> columns = new ArrayList<>();
    private final List<ColumnFactoryBase> actions = new ArrayList<>();
    private final List<Runnable> selectionListeners = new ArrayList<>();
    /**
     * The full row list given to setItems, held as is; refresh filters and sorts it into shown.
     */
    private List<Object> items = List.of();
    /**
     * Row i of the table shows shown.get(i).
     */
    private final List<Object> shown = new ArrayList<>();
    @Nullable
    private PatternFilterBase filter;
    @Nullable
    private Text filterText;
    @Nullable
    private LabelProvider sortColumn;
    private boolean descending;

    public TableView(boolean multiSelection, @NotNull Composite parent) {
        this(multiSelection, parent, SWT.NONE);
    }

    /** style is added to the table's, e.g. SWT.CHECK for a check box on each row. */
    protected TableView(boolean multiSelection, @NotNull Composite parent, int style) {
        composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = layout.marginHeight = 0;
        composite.setLayout(layout);
        table = new Table(composite, style | SWT.BORDER | SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : SWT.SINGLE));
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Runs on user selection; setSelection runs the same listeners for programmatic selection.
        table.addListener(SWT.Selection, e -> selectionListeners.forEach(Runnable::run));
        table.addListener(SWT.KeyDown, e -> {
            for (ColumnFactoryBase action : actions) {
                // Every action whose shortcut matches runs, each updated first so isActive
                // reflects the current selection.
                if (action.getShortcut() != null && action.getShortcut().matches(e.stateMask, e.keyCode)) {
                    action.update();
                    if (action.isActive()) {
                        action.perform();
                    }
                }
            }
        });
        final Menu headerMenu = new Menu(table);
        // Rebuilt on each show so the check marks follow the current column widths; a width of 0
        // means hidden.
        headerMenu.addListener(SWT.Show, e -> {
            for (MenuItem item : headerMenu.getItems()) {
                item.dispose();
            }
            for (int i = 0; i < columns.size(); i++) {
                // Columns are movable, but getColumn uses creation order, so index i still matches
                // columns.get(i).
                final TableColumn column = table.getColumn(i);
                final MenuItem item = new MenuItem(headerMenu, SWT.CHECK);
                item.setText(column.getText());
                item.setSelection(column.getWidth() > 0);
                item.addListener(SWT.Selection, s -> setColumnVisible(column, item.getSelection()));
            }
        });
        table.addListener(SWT.MenuDetect, e -> {
            // MenuDetect reports display coordinates; a point above the header height gets the
            // column menu, otherwise the row menu stored by setMenuContributor, or none.
            final Point point = table.toControl(e.x, e.y);
            table.setMenu(point.y < table.getHeaderHeight() ? headerMenu : table.getData("rowMenu") instanceof Menu menu ? menu : null);
        });
    }

    public void addColumn(@NotNull LabelProvider column) {
        addColumn(column, true);
    }

    public void addColumn(@NotNull LabelProvider column, boolean visible) {
        columns.add(column);
        final TableColumn tableColumn = new TableColumn(table, column.isNumeric() ? SWT.RIGHT : SWT.LEFT);
        tableColumn.setText(Internationalization.translate(column.getTitle(), WidgetType.label, null));
        tableColumn.setMoveable(true);
        // Hidden columns are created at width 0 rather than left out, so the header menu can show
        // them later.
        setColumnVisible(tableColumn, visible);
        tableColumn.addListener(SWT.Selection, e -> {
            // Clicking the current sort column flips the direction; clicking another column sorts
            // it ascending. E.g. Name, Name, Size gives ascending, descending, then Size
            // ascending.
            descending = sortColumn == column && !descending;
            sortColumn = column;
            refresh();
        });
    }

    public void setPreferredSize(@NotNull Point size) {
        // The layout data is the GridData set in the constructor; the hints take effect at the
        // next layout.
        final GridData data = (GridData) table.getLayoutData();
        data.widthHint = size.x;
        data.heightHint = size.y;
    }

    /** Sorts on the first of the columns (matched by title). */
    public void setSortColumns(@NotNull SortColumn[] sortColumns) {
        for (LabelProvider column : columns) {
            // Only sortColumns[0] is used; with an empty array the sort stays as it was, and if
            // titles repeat the last matching column wins.
            if (sortColumns.length > 0 && column.getTitle().equals(sortColumns[0].title())) {
                sortColumn = column;
                descending = sortColumns[0].descending();
            }
        }
        refresh();
    }

    /** Shows a filter field above the table; rows whose name does not match the typed pattern are hidden. */
    public void setFilter(@NotNull PatternFilterBase filter) {
        this.filter = filter;
        filterText = new Text(composite, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        filterText.setMessage("Filter");
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Moved above the table so it comes first in the grid layout.
        filterText.moveAbove(table);
        // Each edit of the field filters the rows again.
        filterText.addListener(SWT.Modify, e -> refresh());
    }

    public void setMenuContributor(@NotNull MenuContributor contributor) {
        final Menu menu = new Menu(table);
        // Kept as table data so the MenuDetect listener can pick it for clicks below the header.
        table.setData("rowMenu", menu);
        menu.addListener(SWT.Show, e -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            final List<ColumnFactoryBase> entries = new ArrayList<>();
            // The contributor is asked again on each show, so the entries can depend on the
            // current selection.
            contributor.contribute(entries);
            for (ColumnFactoryBase action : entries) {
                action.update();
                final MenuItem item = new MenuItem(menu, SWT.PUSH);
                item.setText(Internationalization.translate(action.getLabel(), WidgetType.menuItem, null));
                item.setEnabled(action.isActive());
                item.addListener(SWT.Selection, s -> action.perform());
            }
        });
    }

    /** A double-click on a row performs the action when it is active. */
    public void setDoubleClickAction(@NotNull ColumnFactoryBase action) {
        table.addListener(SWT.DefaultSelection, e -> {
            // DefaultSelection is SWT's double-click or Enter on a row; the state is refreshed
            // first so isActive is current.
            action.updateState();
            if (action.isActive()) {
                action.perform();
            }
        });
    }

    /** The action's shortcut works in the table. */
    public void registerAction(@NotNull ColumnFactoryBase action) {
        actions.add(action);
    }

    @NotNull
    public Control getControl() {
        return composite;
    }

    /** The rows to show; shown again (filtered, sorted) on each refresh. */
    public void setItems(@NotNull List<?> items) {
        // Unchecked cast; the list is only read, never changed here.
        this.items = (List<Object>) items;
        refresh();
    }

    /** The rows shown now, in their order. */
    @NotNull
    public List<Object> getShownItems() {
        // A copy, so callers cannot change the row-to-index map.
        return List.copyOf(shown);
    }

    @NotNull
    public List<Object> getSelectedItems() {
        final List<Object> result = new ArrayList<>();
        for (int index : table.getSelectionIndices()) {
            // Table indices map to row objects through shown.
            result.add(shown.get(index));
        }
        return result;
    }

    public void setSelection(@NotNull Collection<?> selected) {
        final List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < shown.size(); i++) {
            // Matched by equals; rows not shown now are not selected.
            if (selected.contains(shown.get(i))) {
                indices.add(i);
            }
        }
        table.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
        // Listeners run even when the selection did not change.
        selectionListeners.forEach(Runnable::run);
    }

    public void addSelectionListener(@NotNull Runnable listener) {
        selectionListeners.add(listener);
    }

    /** Shows the rows again: filtered, sorted, keeping the selected ones selected. */
    public void refresh() {
        if (table.isDisposed()) {
            return;
        }
        // Read before shown is cleared, since it maps the table's indices through the old shown
        // list.
        final List<Object> selected = getSelectedItems();
        shown.clear();
        // Without a filter field the pattern is empty; without a filter every row is shown.
        final String pattern = filterText != null ? filterText.getText().trim() : "";
        for (Object item : items) {
            if (filter == null || filter.accepts(item, pattern)) {
                shown.add(item);
            }
        }
        if (sortColumn != null) {
            // The third argument asks for ascending order.
            shown.sort((a, b) -> sortColumn.compare(a, b, !descending));
            table.setSortColumn(table.getColumn(columns.indexOf(sortColumn)));
            table.setSortDirection(descending ? SWT.DOWN : SWT.UP);
        }
        // Every item is recreated, so rows and shown match index for index.
        table.removeAll();
        for (Object row : shown) {
            final TableItem item = new TableItem(table, SWT.NONE);
            for (int i = 0; i < columns.size(); i++) {
                final String text = columns.get(i).getText(row);
                // A null cell text becomes empty.
                item.setText(i, text != null ? text : "");
            }
        }
        // Restores the old selection by equality: a row selected at index 2 that moves to index 0
        // stays selected; a row filtered out is dropped.
        setSelection(selected);
    }

    private void setColumnVisible(TableColumn column, boolean visible) {
        // A hidden column cannot be dragged open; a shown one is packed to its content and widened
        // to at least 100 pixels.
        column.setResizable(visible);
        if (visible) {
            column.pack();
            column.setWidth(Math.max(column.getWidth(), 100));
        } else {
            column.setWidth(0);
        }
    }

    /** The SWT table showing the rows. */
    @NotNull
    protected Table getTable() {
        return table;
    }

    /** How this table is set up: its filter's pattern syntax (wildcards, case-insensitive). */
    @NotNull
    public TableConfiguration getConfiguration() {
        // A new configuration on each call; an anonymous PatternFilterBase is made for each
        // pattern only to build its wildcard predicate.
        return new TableConfiguration(pattern -> new PatternFilterBase<Object>(false) { }.toWildcardPredicate(pattern));
    }
}
