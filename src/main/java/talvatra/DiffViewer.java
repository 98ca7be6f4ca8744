/*
 * Builds an SWT area with an optional panel on each side of a sash holding two titled StyledText
 * widgets, the right one editable when asked, and keeps their vertical scrolling in step. Contents
 * arrive either through showContents, which renders a model's rows with folded runs and per-block
 * colours and remembers the side lines so a click on a folded row reaches the fold handler, or
 * through setContent, which shows two plain line lists with hunk and conflict colours and clears
 * those remembered lines. Colours come from the theme, are created once per RGB and are disposed
 * with the root.
 */
package talvatra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the contents of a compare model side by side: removed, added and modified lines in their
 * colours with the changed text inside them stronger, each folded run of unchanged lines as one
 * row that unfolds when clicked. Subclasses may put a panel beside either side.
 */
public abstract class DiffViewer {
    private final Composite root;
    private final Label leftTitle;
    private final Label rightTitle;
    private final StyledText left;
    private final StyledText right;
    private final EditorTheme theme;
    /**
     * Colours created so far, keyed by RGB, filled by color and disposed together when root is
     * disposed.
     */
    private final Map<RGB, Color> colors = new HashMap<>();
    /**
     * Rows last rendered by showContents for each side; onClick reads them, and null means no row
     * can be unfolded by a click.
     */
    private SideLines leftLines;
    private SideLines rightLines;
    private Consumer<Object[]> foldHandler;
    /**
     * True only while showContents rewrites the texts, so listeners from addRightEditListener skip
     * those modifications.
     */
    private boolean updating;

    protected DiffViewer(@NotNull Composite parent, boolean edit, boolean lineNumbers, boolean icon, boolean leftBorder, boolean rightBorder, boolean forceFitContents,
                         @Nullable EditorTheme theme, @Nullable EditorEventSource events, @Nullable EditorCallbacks callbacks) {
        this.theme = theme != null ? theme : EditorTheme.DEFAULT;
        root = new Composite(parent, SWT.NONE);
        root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Three columns: left panel, sash, right panel. The sash spans two columns when there is
        // no left panel and gains one more without a right panel, e.g. three when both panels are
        // null, so the row stays filled.
        final GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = layout.marginHeight = 0;
        root.setLayout(layout);
        final Control leftPanel = createLeftPanel(root);
        final SashForm sash = new SashForm(root, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, leftPanel == null ? 2 : 1, 1));
        final Control rightPanel = createRightPanel(root);
        if (rightPanel == null) {
            ((GridData) sash.getLayoutData()).horizontalSpan++;
        }
        final Font font = parent.getDisplay().getSystemFont();
        // Each title label is created first in its own composite, which createText relies on.
        leftTitle = new Label(new Composite(sash, SWT.NONE), SWT.NONE);
        rightTitle = new Label(new Composite(sash, SWT.NONE), SWT.NONE);
        left = createText(leftTitle.getParent(), leftBorder, false, events, callbacks);
        right = createText(rightTitle.getParent(), rightBorder, edit, events, callbacks);
        left.setFont(font);
        right.setFont(font);
        // Scrolling either side moves the other to the same top line.
        left.getVerticalBar().addListener(SWT.Selection, e -> right.setTopIndex(left.getTopIndex()));
        right.getVerticalBar().addListener(SWT.Selection, e -> left.setTopIndex(right.getTopIndex()));
        root.addListener(SWT.Dispose, e -> colors.values().forEach(Color::dispose));
    }

    private StyledText createText(Composite area, boolean border, boolean editable, @Nullable EditorEventSource events, @Nullable EditorCallbacks callbacks) {
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = layout.marginHeight = 0;
        area.setLayout(layout);
        // The area's first child is the title label, laid out across the top above the text.
        area.getChildren()[0].setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        final StyledText text = new StyledText(area, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | (border ? SWT.BORDER : 0));
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        text.setEditable(editable);
        text.setFont(area.getDisplay().getSystemFont());
        text.addListener(SWT.MouseDown, e -> onClick(text, new Point(e.x, e.y)));
        if (events != null && callbacks != null) {
            // Each focus gain passes the event source's current value to the callbacks.
            text.addListener(SWT.FocusIn, e -> callbacks.handle(events.get()));
        }
        return text;
    }

    protected abstract Control createLeftPanel(@NotNull Composite parent);

    protected abstract Control createRightPanel(@NotNull Composite parent);

    @NotNull
    public Composite getControl() {
        return root;
    }

    /** The text of the right side, as shown (and maybe edited). */
    @NotNull
    public String getRightText() {
        return right.getText();
    }

    /** Runs the listener on every edit of the right side (not on contents shown by this viewer). */
    public void addRightEditListener(@NotNull Runnable listener) {
        // Every listener added here stays registered; each modification of the right text runs it
        // unless updating is set.
        right.addListener(SWT.Modify, e -> {
            if (!updating) {
                listener.run();
            }
        });
    }

    /**
     * A click on a folded row calls the handler with {side, HunkMarker}.
     */
    public void setFoldHandler(@Nullable Consumer<Object[]> handler) {
        this.foldHandler = handler;
    }

    public void setTitles(@NotNull String leftText, @NotNull String rightText) {
        leftTitle.setText(leftText);
        rightTitle.setText(rightText);
    }

    /** Shows the contents of a compare model; null shows nothing. */
    public void showContents(@Nullable DiffContents contents) {
        if (root.isDisposed()) {
            return;
        }
        // The finally block clears updating even if rendering throws, so later edits are reported
        // again.
        updating = true;
        try {
            leftLines = contents != null ? contents.leftDiff.lines : null;
            rightLines = contents != null ? contents.rightDiff.lines : null;
            show(left, contents, Side.LEFT, leftLines);
            show(right, contents, Side.RIGHT, rightLines);
        } finally {
            updating = false;
        }
    }

    private void show(StyledText text, @Nullable DiffContents contents, Side side, @Nullable SideLines lines) {
        if (lines == null) {
            text.setText("");
            return;
        }
        final StringBuilder sb = new StringBuilder();
        // starts holds each row's character offset in the joined text, needed to turn per-line
        // ranges into StyleRange offsets.
        final int[] starts = new int[lines.lineCount];
        for (int row = 0; row < lines.lineCount; row++) {
            starts[row] = sb.length();
            final String line = lines.texts[row];
            // A folded row is replaced by a summary between midline ellipses, such as 3 unchanged
            // lines or 1 unchanged line, followed by the original row's line separator so widget
            // rows stay aligned with the side's rows.
            sb.append(lines.extras[row] instanceof HunkMarker marker
                    ? "\u22ef " + marker.count() + " unchanged line" + (marker.count() == 1 ? "" : "s") + " \u22ef" + TextUtil.getLineSeparator(line) : line);
        }
        text.setText(sb.toString());
        final List<StyleRange> styles = new ArrayList<>();
        for (int row = 0; row < lines.lineCount; row++) {
            if (lines.extras[row] instanceof HunkMarker) {
                text.setLineBackground(row, 1, color(theme.getChangeColor(BlockType.unchanged, false)));
                // The italic foreground covers the summary text without its separator.
                final StyleRange style = new StyleRange(starts[row], TextUtil.stripSeparator(text.getLine(row)).length(), color(theme.getChangeColor(BlockType.unchanged, true)), null);
                style.fontStyle = SWT.ITALIC;
                styles.add(style);
            }
        }
        // contents is not null here, since lines are non-null only when contents was given.
        for (DiffBlock block : contents.diffBlocks) {
            final int from = block.getFrom(side);
            final int to = block.getTo(side);
            // Block rows run from from up to to exclusive; an empty range on this side draws no
            // background.
            if (to > from) {
                text.setLineBackground(from, to - from, color(theme.getChangeColor(block.getType(), false)));
            }
            for (int row = from; row < to && block.getType() == BlockType.modified; row++) {
                final int line = lines.mappedToOriginal[row];
                // Inline ranges come from the layout side through the row's original line index,
                // only for rows that map to a line and are of kind text; each range is a start and
                // end inside that line, and empty ranges are skipped.
                final List<?> ranges = line >= 0 && lines.kinds[row] == LineKind.text ? contents.layout.getSide(side).getInline(line) : null;
                for (Object o : ranges != null ? ranges : List.of()) {
                    final int[] range = (int[]) o;
                    if (range[1] > range[0]) {
                        styles.add(new StyleRange(starts[row] + range[0], range[1] - range[0], null, color(theme.getChangeColor(block.getType(), true))));
                    }
                }
            }
        }
        // DiffModel drops the blocks when a side does not exist: the other side is all removed or added.
        final SideSnapshot other = side.isLeft() ? contents.input.getRight() : contents.input.getLeft();
        // Example: with the right side missing every left row is coloured as removed, and with the
        // left missing every right row as added.
        if (other.getStatus() == SideStatus.MISSING && lines.lineCount > 0) {
            text.setLineBackground(0, lines.lineCount, color(theme.getChangeColor(side.isLeft() ? BlockType.removed : BlockType.added, false)));
        }
        // The widget takes style ranges in offset order, and folded-row styles and inline styles
        // were collected in separate passes.
        styles.sort((a, b) -> Integer.compare(a.start, b.start));
        text.setStyleRanges(styles.toArray(new StyleRange[0]));
    }

    /**
     * Shows two texts with their changed runs (Hunks); no folding. A missing side (null) or status
     * NONE shows empty. The new text's conflict markers are marked strongly; titles replace the
     * current ones when given, and focus moves the focus to the new text.
     */
    public void setContent(@Nullable List<?> oldLines, @Nullable List<?> newLines, boolean preserveScroll, @NotNull ContentState oldState, @NotNull ContentState newState,
                           @NotNull List<?> changes, @Nullable ConflictMarkers conflicts, @NotNull ContentStatus status, boolean focus, @Nullable Object oldTitle,
                           @Nullable Object newTitle, @NotNull DiffFilter filter) {
        // The top line is read before the texts are replaced so preserveScroll can restore it
        // afterwards.
        final int top = left.getTopIndex();
        // Dropping the side lines keeps clicks here from reaching the fold handler, as this view
        // has no folded rows.
        leftLines = rightLines = null;
        final boolean available = status == ContentStatus.AVAILABLE;
        left.setText(available && oldLines != null ? String.join("\n", (List<String>) oldLines) : "");
        right.setText(available && newLines != null ? String.join("\n", (List<String>) newLines) : "");
        for (Object o : available ? changes : List.of()) {
            final Hunk hunk = (Hunk) o;
            final int oldCount = hunk.getOldEnd() - hunk.getOldStart() + 1;
            final int newCount = hunk.getNewEnd() - hunk.getNewStart() + 1;
            // Counts are end minus start plus one, so a side whose end is one before its start has
            // no lines: old 5..4 against new 5..7 is an added block of three lines, and lines on
            // both sides make it modified.
            final BlockType type = oldCount == 0 ? BlockType.added : newCount == 0 ? BlockType.removed : BlockType.modified;
            if (oldCount > 0) {
                left.setLineBackground(hunk.getOldStart(), oldCount, color(theme.getChangeColor(type, false)));
            }
            if (newCount > 0) {
                right.setLineBackground(hunk.getNewStart(), newCount, color(theme.getChangeColor(type, false)));
            }
        }
        // Conflict marker lines index the new text and get the strong removed colour on the right.
        for (int line : available && conflicts != null ? conflicts.lines() : List.<Integer>of()) {
            right.setLineBackground(line, 1, color(theme.getChangeColor(BlockType.removed, true)));
        }
        if (oldTitle != null && newTitle != null) {
            // Titles change only when both are given; an edited side gets " *" appended.
            setTitles(oldTitle.toString() + (oldState == ContentState.EDITED ? " *" : ""), newTitle.toString() + (newState == ContentState.EDITED ? " *" : ""));
        }
        if (preserveScroll) {
            // Both sides return to the left side's former top line.
            left.setTopIndex(top);
            right.setTopIndex(top);
        }
        if (focus) {
            right.setFocus();
        }
    }

    private void onClick(StyledText text, Point point) {
        final SideLines lines = text == left ? leftLines : rightLines;
        final int offset = text.getOffsetAtPoint(point);
        // getOffsetAtPoint gives -1 when no character lies at the point, e.g. below the last line.
        if (lines == null || offset < 0 || foldHandler == null) {
            return;
        }
        final int row = text.getLineAtOffset(offset);
        if (row < lines.lineCount && lines.extras[row] instanceof HunkMarker marker) {
            foldHandler.accept(new Object[] {text == left ? Side.LEFT : Side.RIGHT, marker});
        }
    }

    private Color color(RGB rgb) {
        // Each RGB gets one Color for the viewer's lifetime, reused on later calls.
        return colors.computeIfAbsent(rgb, c -> new Color(root.getDisplay(), c));
    }

    public void setEditable(boolean editable) {
        right.setEditable(editable);
    }

    public void setMenuProvider(@Nullable MenuProvider provider) {
        for (StyledText text : new StyledText[] {left, right}) {
            // An existing menu is disposed first; each call with a provider adds a fresh menu and
            // a MenuDetect listener that fills it at the click point.
            if (text.getMenu() != null) {
                text.getMenu().dispose();
            }
            if (provider != null) {
                final Menu menu = new Menu(text);
                text.setMenu(menu);
                text.addListener(SWT.MenuDetect, e -> provider.showMenu(menu, new Point(e.x, e.y)));
            }
        }
    }

    public void setPreferredSize(@NotNull Point size) {
        // root's layout data is the GridData set in the constructor, so the hints apply at the
        // next layout.
        final GridData data = (GridData) root.getLayoutData();
        data.widthHint = size.x;
        data.heightHint = size.y;
    }

    public void close() {
        if (!root.isDisposed()) {
            final Composite parent = root.getParent();
            root.dispose();
            // The parent is laid out again so the freed space is reused.
            parent.layout(true);
        }
    }

    public boolean isDisposed() {
        return root.isDisposed();
    }
}
