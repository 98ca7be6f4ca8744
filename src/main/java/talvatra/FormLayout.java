package talvatra;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;

/**
 * A grid layout of declared columns and rows (preferred, filling or fixed gaps) in which controls
 * are placed by row and column index, optionally spanning several cells.
 */
public final class FormLayout extends Layout {
    private static final int GAP = 8;
    private static final int PREFERRED = 0;
    private static final int FILL = 1;
    private static final int FIXED = 2;

    /** Per column and row: kind and, for fixed ones, the size. */
    private final List<int[]> columns = new ArrayList<>();
    private final List<int[]> rows = new ArrayList<>();
    /** Per control: row, column, row span, column span, fill (1) or preferred width (0). */
    private final Map<Control, int[]> cells = new LinkedHashMap<>();

    private FormLayout() {
    }

    @NotNull
    public static FormLayout create(@NotNull Composite composite) {
        final FormLayout layout = new FormLayout();
        composite.setLayout(layout);
        return layout;
    }

    public void addFillColumn() {
        columns.add(new int[] {FILL, 0});
    }

    public void addGapColumn() {
        columns.add(new int[] {FIXED, GAP});
    }

    public void addPreferredColumn() {
        columns.add(new int[] {PREFERRED, 0});
    }

    public int addRow() {
        rows.add(new int[] {PREFERRED, 0});
        return rows.size() - 1;
    }

    public void addGapRow() {
        rows.add(new int[] {FIXED, GAP});
    }

    /** Places the control at its preferred width. */
    public void add(@NotNull Object control, int row, int column) {
        place(control, row, column, 1, 1, 0);
    }

    /** Places the control filling its cell's width. */
    public void addFilled(@NotNull Object control, int row, int column) {
        place(control, row, column, 1, 1, 1);
    }

    public void addSpanned(@NotNull Object control, int row, int column, int rowSpan, int columnSpan) {
        place(control, row, column, rowSpan, columnSpan, 1);
    }

    private void place(Object control, int row, int column, int rowSpan, int columnSpan, int fill) {
        cells.put(control instanceof Editor editor ? editor.getControl() : (Control) control, new int[] {row, column, rowSpan, columnSpan, fill});
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        final int[] widths = sizes(columns, true, flushCache);
        final int[] heights = sizes(rows, false, flushCache);
        return new Point(Math.max(sum(widths, 0, widths.length), wHint == SWT.DEFAULT ? 0 : wHint),
                         Math.max(sum(heights, 0, heights.length), hHint == SWT.DEFAULT ? 0 : hHint));
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        final Rectangle area = composite.getClientArea();
        final int[] widths = grow(sizes(columns, true, flushCache), columns, area.width);
        final int[] heights = grow(sizes(rows, false, flushCache), rows, area.height);
        for (Map.Entry<Control, int[]> entry : cells.entrySet()) {
            final int[] cell = entry.getValue();
            if (entry.getKey().isDisposed() || cell[0] >= heights.length || cell[1] >= widths.length) {
                continue;
            }
            final int width = sum(widths, cell[1], cell[1] + cell[3]);
            final int height = sum(heights, cell[0], cell[0] + cell[2]);
            final Point preferred = preferredSize(entry.getKey(), flushCache);
            entry.getKey().setBounds(area.x + sum(widths, 0, cell[1]), area.y + sum(heights, 0, cell[0]),
                                     cell[4] == 1 ? width : Math.min(width, preferred.x), height);
        }
    }

    /** The sizes of the columns (or rows): fixed ones as set, the others as their controls prefer. */
    private int[] sizes(List<int[]> lines, boolean horizontal, boolean flushCache) {
        final int[] result = new int[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = lines.get(i)[0] == FIXED ? lines.get(i)[1] : 0;
        }
        for (Map.Entry<Control, int[]> entry : cells.entrySet()) {
            final int[] cell = entry.getValue();
            final int start = horizontal ? cell[1] : cell[0];
            final int end = Math.min(result.length, start + (horizontal ? cell[3] : cell[2]));
            if (entry.getKey().isDisposed() || start >= end) {
                continue;
            }
            final Point preferred = preferredSize(entry.getKey(), flushCache);
            final int missing = (horizontal ? preferred.x : preferred.y) - sum(result, start, end);
            if (missing > 0) {
                result[end - 1] += missing;
            }
        }
        return result;
    }

    /** The control's preferred size; a GridData's width and height hints, where set, take its place. */
    private static Point preferredSize(Control control, boolean flushCache) {
        return control.getLayoutData() instanceof GridData data ? control.computeSize(data.widthHint, data.heightHint, flushCache)
                : control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
    }

    /** Gives the space beyond the preferred sizes to the filling lines. */
    private static int[] grow(int[] sizes, List<int[]> lines, int available) {
        int fills = 0;
        for (int[] line : lines) {
            fills += line[0] == FILL ? 1 : 0;
        }
        final int extra = available - sum(sizes, 0, sizes.length);
        for (int i = 0; i < sizes.length && fills > 0 && extra > 0; i++) {
            sizes[i] += lines.get(i)[0] == FILL ? extra / fills : 0;
        }
        return sizes;
    }

    private static int sum(int[] sizes, int from, int to) {
        int result = 0;
        for (int i = from; i < Math.min(to, sizes.length); i++) {
            result += sizes[i];
        }
        return result;
    }

    /** Adds a row taking the spare height; returns its index. */
    public int addGrowingRow() {
        rows.add(new int[] {FILL, 0});
        return rows.size() - 1;
    }

    public int lastRow() {
        return rows.size() - 1;
    }

    /*
     * A second vocabulary: columns declared with addPreferredColumn/addColumn/addFillColumn and then
     * beginRows get a gap column between each two; rows get their gaps explicitly.
     */

    /** A column at least as wide as the given width and the shared hint. */
    public void addColumn(int width, @NotNull WidthHint hint) {
        columns.add(new int[] {FIXED, Math.max(width, hint.width)});
    }

    /** Ends the column declarations: puts a gap column between each two columns. */
    public void beginRows() {
        for (int i = columns.size() - 1; i > 0; i--) {
            columns.add(i, new int[] {FIXED, GAP});
        }
    }

    public void addLargeGap() {
        rows.add(new int[] {FIXED, 2 * GAP});
    }

    public void addFillRow() {
        rows.add(new int[] {FILL, 0});
    }

    /** The editor's label in the given cell and the editor itself, filling, in the next column after the gap. */
    public void addLabeled(@NotNull ComboEditor editor, int row, int column) {
        add(editor.getLabelControl(), row, column);
        addFilled(editor, row, column + 2);
    }

    public void add(@NotNull Object control, int row, int column, int rowSpan, int columnSpan) {
        addSpanned(control, row, column, rowSpan, columnSpan);
    }

    /** Declares one filling column, for a list of rows added with addRow and addGapRow. */
    public void init() {
        addFillColumn();
    }

    /*
     * A third vocabulary: the clear calls drop what was declared (this layout has no margins,
     * offsets or padding of its own), and attach/attachArea add the rows and columns a control
     * needs, at their preferred size.
     */

    public void clearSpacing() {
        clearSizes();
    }

    public void clearMargins() {
        clearSizes();
    }

    public void clearSizes() {
        columns.clear();
        rows.clear();
    }

    public void clearAlignment() {
        clearSizes();
    }

    public void clearOffsets() {
        clearSizes();
    }

    public void clearPadding() {
        clearSizes();
    }

    /** Places the control (or editor) filling its cell. */
    public void attach(@NotNull Object control, int row, int column) {
        attachArea(control, row, column, 1, 1);
    }

    public void attachArea(@NotNull Object control, int row, int column, int rowSpan, int columnSpan) {
        while (rows.size() < row + rowSpan) {
            addRow();
        }
        while (columns.size() < column + columnSpan) {
            addPreferredColumn();
        }
        addSpanned(control, row, column, rowSpan, columnSpan);
    }
}
