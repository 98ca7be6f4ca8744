/*
 * Shows a read-only, two-sided line diff of an old and a new text inside an SWT panel. openDialog
 * must run first, because it creates the panel that updateDialog and the close action use.
 * showDiffResult splits both texts into line lists, buildDiff compares them and refines the change
 * list, and updateDialog passes lines, changes and a content status to the panel. Null or binary
 * input shows the empty result instead.
 */
package talvatra;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffDialogController {
    /**
     * The theme and callbacks are kept for the panel that openDialog creates later.
     */
    public DiffDialogController(@NotNull SvnContext context) {
        this.theme = context.getTheme();
        this.callbacks = context.getCallbacks();
    }

    @NotNull
    public Runnable createCloseAction() {
        // The lambda reads the dialog field when it runs, not when it is built, so it can be
        // created before openDialog but must run after it.
        return () -> dialog.close();
    }

    /**
     * Compares with DiffOptions.DEFAULT and CancelToken.NONE, with both formatted flags false, so
     * the result is never staged. A null text becomes a null line list, which makes buildDiff skip
     * the comparison. A CancelledException is rethrown unchecked as InvalidRangeException.
     */
    public void showDiffResult(DiffInput result) {
        if (result == null) {
            updateDialog(null);
            return;
        }
        if (result.isBinary()) {
            updateDialog(null);
            return;
        }
        TextDiffResult textDiffResult;
        try {
            final DiffOptions options = DiffOptions.DEFAULT;
            textDiffResult = buildDiff(null, parseLines(result.getOldText()), false, ContentState.NONE, parseLines(result.getNewText()), false, ContentState.NONE, options, CancelToken.NONE);
        } catch (CancelledException e) {
            throw new InvalidRangeException(e);
        }
        updateDialog(textDiffResult);
    }

    public void openDialog(Composite parent) {
        // Compact unless the parent's "miratra.border" data is exactly Boolean.FALSE. Missing data
        // also counts as compact.
        final boolean compact = parent.getData("miratra.border") != Boolean.FALSE;
        // The event source always reports FOCUS_CHANGED_EDITOR, and compact sets both the left and
        // right border flags.
        this.dialog = new DiffDialogPanel(this, parent, true, true, false, compact, compact, true, theme, () -> EditorEvent.FOCUS_CHANGED_EDITOR,
                callbacks);
        dialog.setMenuProvider(null);
        dialog.setPreferredSize(new Point(350, 100));
    }

    /**
     * Must run on the SWT thread and after openDialog; a disposed panel is skipped without error.
     * A null result is replaced by TextDiffResult.EMPTY with status NONE; otherwise the status is
     * AVAILABLE.
     */
    private void updateDialog(@Nullable TextDiffResult result) {
        SwtDisplay.checkSwtThread();
        if (dialog.isDisposed()) {
            return;
        }
        ContentStatus status;
        if (result != null) {
            status = ContentStatus.AVAILABLE;
        } else {
            status = ContentStatus.NONE;
            result = TextDiffResult.EMPTY;
        }
        // Changes are null when buildDiff skipped the comparison, and the panel then gets an empty
        // list.
        final List diffs = result.getChanges();
        dialog.setEditable(false);
        dialog.setContent(result.getOldLineList(), result.getNewLineList(), true, result.getOldState(), result.getNewState(), (diffs != null) ? diffs : Collections.emptyList(), result.getConflicts(), status, false, null, null, DiffFilter.None);
    }

    @Nullable
    private LineList parseLines(@Nullable String contents) {
        if (contents == null) {
            return null;
        }
        try {
            return LineList.of(new com.miratra.util.io.LineReader(new StringReader(contents), null).readLines());
        } catch (IOException e) {
            throw new InvalidRangeException(e);
        }
    }

    /**
     * Compares only when both line lists exist and share the same formatted flag; otherwise
     * changes and conflict markers stay null. Raw hunks from LineComparator are padded by
     * alignChanges and then refined by DiffRefiner, which also yields the conflict markers.
     * targetData is passed through unchanged.
     */
    private static TextDiffResult buildDiff(@Nullable Object targetData, @Nullable LineList oldLines, boolean oldFormatted, @NotNull ContentState oldState, @Nullable LineList newLines, boolean newFormatted, @NotNull ContentState newState, DiffOptions options, CancelToken cancelToken) throws CancelledException {
        List changes;
        ConflictMarkers conflictMarkers;
        if (oldLines != null && newLines != null && oldFormatted == newFormatted) {
            final LinePairs linePairs = new LinePairs(oldLines, newLines);
            final WhitespaceMode whitespaceMode = options.getWhitespaceMode();
            final TrimMode trimMode = options.getTrimMode();
            final LineComparator comparator = new LineComparator(linePairs, whitespaceMode, cancelToken, trimMode.isTrim());
            final List changeList = comparator.compare();
            final List normalizedChanges = alignChanges(oldLines, newLines, changeList);
            final RefinedDiff conflictResult = DiffRefiner.refine(oldLines, newLines, DiffFilter.None, normalizedChanges, options, true, cancelToken);
            changes = conflictResult.getChanges();
            conflictMarkers = conflictResult.getConflictMarkers();
        } else {
            changes = null;
            conflictMarkers = null;
        }
        final boolean staged = oldFormatted || newFormatted;
        return new TextDiffResult(targetData, oldLines, newLines, changes, conflictMarkers, oldState, newState, staged);
    }

    // adds the differing ranges found between (and after) the given hunks
    private static List alignChanges( LineList oldLines,  LineList newLines,  List diffs) {
        final List result = new ArrayList(diffs.size());
        int lastOldEnd = 0;
        int lastNewEnd = 0;
        for (final Object object : diffs) {
            final Hunk hunk = (Hunk) object;
            final int oldStart = hunk.getOldStart();
            final int newStart = hunk.getNewStart();
            collectChanges(lastOldEnd, oldStart, oldLines, lastNewEnd, newStart, newLines, result);
            result.add(hunk);
            lastOldEnd = hunk.getOldEnd() + 1;
            lastNewEnd = hunk.getNewEnd() + 1;
        }
        // The tail after the last hunk is scanned up to each list's size; with no hunks, the whole
        // texts are scanned.
        final int oldEnd = oldLines.size();
        final int newEnd = newLines.size();
        collectChanges(lastOldEnd, oldEnd, oldLines, lastNewEnd, newEnd, newLines, result);
        return result;
    }

    private static void collectChanges( int oldStart, int oldEnd, LineList oldLines, int newStart, int newEnd, LineList newLines, List changes) {
        Assertions.check(oldEnd - oldStart == newEnd - newStart);
        int hunkStart = -1;
        int newHunkStart = -1;
        int oldLine = oldStart;
        int newLine = newStart;
        while (oldLine <= oldEnd) {
            final String oldText = (oldLine < oldEnd) ? oldLines.get(oldLine) : "";
            final String newText = (newLine < newEnd) ? newLines.get(newLine) : "";
            final String oldTrimmed = Strings.trimWhitespace(oldText);
            final String newTrimmed = Strings.trimWhitespace(newText);
            if (Objects.equals(oldTrimmed, newTrimmed)) {
                if (hunkStart >= 0) {
                    changes.add(new ChangeHunk(hunkStart, oldLine - 1, newHunkStart, newLine - 1));
                }
                hunkStart = (newHunkStart = -1);
            } else {
                // Here exactly one side trims to empty; that line must be the last of one of the
                // lists. Scanning of this range then stops, and a run opened earlier is not added.
                if (oldTrimmed.isEmpty() || newTrimmed.isEmpty()) {
                    Assertions.check(oldLine == oldLines.size() - 1 || newLine == newLines.size() - 1);
                    return;
                }
                if (hunkStart < 0) {
                    hunkStart = oldLine;
                    newHunkStart = newLine;
                }
            }
            ++oldLine;
            ++newLine;
        }
    }

    private final EditorTheme theme;
    private final Callbacks callbacks;
    /**
     * Null until openDialog runs.
     */
    private DiffViewer dialog;
}
