/*
 * Holds a two-sided comparison and builds what gets displayed from it. Each side is loaded into a
 * snapshot, its lines are matched into blocks, the sides are laid out with hidden runs folded into
 * hunk markers and extras inserted, and the match blocks become change blocks per side and inline
 * blocks for the base view. The state and current contents are swapped under one lock, while the
 * heavy computation runs outside it on a worker thread. setContents installs a result only if the
 * contents it started from are still current, so a late result cannot overwrite a newer one.
 * Subclasses can veto contents through acceptsContents and can supply side sources and diff
 * adjustments.
 */
package talvatra;

import com.miratra.q.io.FileContent;
import com.miratra.q.io.FileEntry;
import com.miratra.q.io.FileInfo;
import com.miratra.q.io.LineEndings;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DiffModel {

    /**
     * Supplies the size limit used by resolveWithDefault, and by loadSide when a side is not
     * loaded as initial.
     */
    private static final ModeSettingDesc settingsDesc = new ModeSettingDesc();
    /**
     * When this value is false, computeBlocks refuses to compare a pair in which either side is
     * binary.
     */
    private static final BooleanSettingDesc booleanSettingDesc = new BooleanSettingDesc();

    protected static final Logger log = LoggerFactory.getLogger("sc.changesview.model");

    /**
     * When set, recently replaced contents are kept in {@link #history}.
     */
    @Nullable
    private static Path tempDir;

    /**
     * When enabled, the compared ranges of each sequence block are checked to be visible.
     */
    private static boolean verifyVisibility = true;

    @NotNull
    private final DiffListener listener;
    @NotNull
    private final OptionsSource optionsProvider;
    /**
     * Checked on entry to public operations: readers and setters assert the UI thread, while the
     * updating and reading methods assert a worker thread.
     */
    @NotNull
    private final ThreadChecker threadChecker;
    /**
     * Guards state, currentContents and history. setContents asserts that it is held, so every
     * read-modify-write of these fields happens inside a synchronized block on this object.
     */
    private final Object lock;
    // Recently replaced contents, only collected while tempDir is set.
    private final List<DiffContents> history;
    /**
     * Every change in this class builds a new DiffState with one or more fields replaced, rather
     * than altering the existing object.
     */
    @NotNull
    private DiffState state;
    /**
     * Null when nothing is shown. Compared by identity in applyEdit and setContents to detect
     * updates that are based on contents that have since been replaced.
     */
    @Nullable
    private DiffContents currentContents;

    @Nullable
    public static FileContent resolveWithDefault(@Nullable FileContent reference) {
        // Caps the reference with the configured size setting. A null reference is handed to
        // FileContent.limit as it is.
        return FileContent.limit(reference, settingsDesc.getValue());
    }

    /**
     * Loads the two sides independently, so an I/O failure on one side becomes an INVALID error
     * snapshot for that side instead of aborting the whole comparison. keepOriginal is passed both
     * as the isInitial flag of the loader and as the last argument of createFileContents.
     */
    public static DiffInput createComparison(@NotNull ContentSource source, @NotNull FileEntry leftFile, @NotNull FileEntry rightFile, @Nullable FileInfo leftInfo, @Nullable FileInfo rightInfo, @Nullable FileContent leftBase, @Nullable FileContent rightBase, @Nullable LineEndings leftEol, @Nullable LineEndings rightEol, @Nullable LineEndings leftBaseEol, @Nullable LineEndings rightBaseEol, boolean leftEditable, boolean rightEditable, @NotNull CancelCheck cancel, @NotNull ContentsFactory factory, boolean keepOriginal) throws OperationCancelledException {
        if (source == null) {
            reportNull(0);
        }
        if (leftFile == null) {
            reportNull(1);
        }
        if (rightFile == null) {
            reportNull(2);
        }
        if (cancel == null) {
            reportNull(3);
        }
        if (factory == null) {
            reportNull(4);
        }
        // Either side may come back as the INVALID error snapshot. computeBlocks later returns
        // null for such a pair, so the display falls back to a single unchanged block.
        SideSnapshot left = loadSideSafely(source, leftFile, leftBase, leftEol, cancel, keepOriginal);
        SideSnapshot right = loadSideSafely(source, rightFile, rightBase, rightEol, cancel, keepOriginal);
        return (DiffInput) createFileContents(leftInfo, rightInfo, leftEol, rightEol, leftBaseEol, rightBaseEol, leftEditable, rightEditable, factory, keepOriginal, left, right);
    }

    /**
     * Performs sanity checks on provided diff blocks, throwing exception when anything is wrong.
     *
     * @param blocks Blocks to check.
     * @param describeLeftLine Returns description of requested left line.
     * @param describeRightLine Returns description of requested right line.
     * @param describeState Returns description of current diff state.
     */
    public static void checkBlocks(List<?> blocks, @Nullable Function<Integer, String> describeLeftLine, @Nullable Function<Integer, String> describeRightLine, @Nullable Supplier<String> describeState) {
        int lastLeft = 0;
        int lastRight = 0;
        for (Object rawBlock : blocks) {
            DiffBlock block = (DiffBlock) rawBlock;
            int leftFrom = block.getLeftFrom();
            int leftTo = block.getLeftTo();
            int rightFrom = block.getRightFrom();
            int rightTo = block.getRightTo();

            // Rejects a block that does not start at the previous end on either side, or that is
            // empty on both sides. An empty range on one side is allowed only if the other side is
            // non-empty. For example, left 4..4 with right 3..6 passes, left 4..4 with right 3..3
            // fails, and a reversed left 5..4 always fails.
            if (leftFrom != lastLeft ||
                (leftTo <= leftFrom && (leftTo != leftFrom || rightTo <= rightFrom)) ||
                rightFrom != lastRight ||
                (rightTo <= rightFrom && (rightTo != rightFrom || leftTo <= leftFrom))) {
                StringBuilder message = new StringBuilder();

                // Lists every block with its ranges and type, and marks the offending block with a
                // leading '!'.
                message.append("\nBLOCKS");
                for (DiffBlock blk : (List<DiffBlock>) blocks) {
                    message
                            .append("\n ");
                    if (blk == block) {
                        message.append("!");
                    }
                    message.
                            append("leftFrom=").append(blk.getLeftFrom())
                            .append(";leftTo=").append(blk.getLeftTo())
                            .append(";rightFrom=").append(blk.getRightFrom())
                            .append(";rightTo=").append(blk.getRightTo())
                            .append(";type=").append(blk.getType());
                }

                // Line context and state are added only when all three describers are supplied;
                // otherwise the message holds the block list alone.
                if (describeLeftLine != null && describeRightLine != null && describeState != null) {
                    message.append("\nLINES");
                    DiffBlock lastBlock = (DiffBlock) blocks.getLast();
                    int contextLeftFrom = Math.max(0, leftFrom - 1);
                    int contextLeftTo = Math.min(lastBlock.getLeftTo(), leftTo + 1);
                    int contextRightFrom = Math.max(0, rightFrom - 1);
                    int contextRightTo = Math.min(lastBlock.getRightTo(), rightTo + 1);
                    for (int i = contextLeftFrom; i < contextLeftTo; i++) {
                        message.append("\n").append("  left ").append(i).append(describeLeftLine.apply(i));
                    }
                    for (int j = contextRightFrom; j < contextRightTo; j++) {
                        message.append("\n").append("  right ").append(j).append(describeRightLine.apply(j));
                    }

                    message.append("\nCONFIGURATION\n");
                    message.append(describeState.get());
                }

                throw new BlocksException(message.toString());
            }

            // The ends are exclusive, so the next block must start at exactly these values.
            lastLeft = leftTo;
            lastRight = rightTo;
        }
    }

    /**
     * Compares provided inputs, returning {@link DiffResult}.
     *
     * @param left First compare side.
     * @param right Second compare side.
     * @param leftMode Mode of left side.
     * @param rightMode Mode of right side.
     * @param options Compare options.
     * @param cancel Callback that allows operation to be cancelled.
     * @return Computed result, or null when sides can't be compared.
     * @throws CancelledException When operation is cancelled.
     */
    @Nullable
    public static DiffResult computeDiff(@NotNull SideSnapshot left, @NotNull SideSnapshot right, @NotNull DiffMode leftMode, @NotNull DiffMode rightMode, @NotNull CompareOptions options, @NotNull CancelChecker cancel) throws CancelledException {

        if (left == null) {
            reportNull(11);
        }
        if (right == null) {
            reportNull(12);
        }
        if (leftMode == null) {
            reportNull(13);
        }
        if (rightMode == null) {
            reportNull(14);
        }
        if (options == null) {
            reportNull(15);
        }
        if (cancel == null) {
            reportNull(16);
        }

        // Null blocks mean the sides can't be compared: one side is invalid, exactly one side is
        // binary, or a side is binary while the setting is off. Such blocks turn into a null
        // result.
        List<MatchBlock> blocks = computeBlocks(left, right, options, cancel);
        if (blocks != null) {
            return DiffBuilder.build(left.getHashes(), right.getHashes(), leftMode, rightMode, blocks, options, true, cancel);
        }
        return null;
    }

    protected DiffModel(@NotNull List<SideSnapshot> sides, @NotNull DiffListener listener, @NotNull OptionsSource optionsProvider, @NotNull ThreadChecker threadChecker) {
        if (sides == null) {
            reportNull(23);
        }
        if (listener == null) {
            reportNull(24);
        }
        if (optionsProvider == null) {
            reportNull(25);
        }
        if (threadChecker == null) {
            reportNull(26);
        }
        this.lock = new Object();
        this.history = new LinkedList<>();
        this.listener = listener;
        this.optionsProvider = optionsProvider;
        this.threadChecker = threadChecker;
        // The model starts with no mode, not read-only, default folding and highlighting on.
        // Options and the text setting are read from the provider once, here. currentContents
        // stays null until contents are read.
        this.state = new DiffState(sides, optionsProvider.getOptions(), DiffMode.None, false, FoldingMode.DEFAULT, true, optionsProvider.getTextSetting().getValue());
    }

    /**
     * Hook consulted by setContents before installing contents, and on every cancel check during
     * comparison. Returning false drops the update or cancels the running computation. The base
     * implementation accepts everything.
     */
    protected boolean acceptsContents(@NotNull DiffInput newContents) {
        if (newContents == null) {
            reportNull(27);
        }
        return true;
    }

    protected final void fireChanged() {
        // Notifies the listener without taking the lock; clearContents calls this only after
        // leaving its synchronized block.
        this.listener.changed();
    }

    @NotNull
    protected DiffResult adjustDiff(@NotNull DiffInput contents, @NotNull DiffResult result, @NotNull DiffMode mode, @NotNull CompareOptions options, @NotNull CancelChecker cancel) {
        if (contents == null) {
            reportNull(31);
        }
        if (result == null) {
            reportNull(32);
        }
        if (mode == null) {
            reportNull(33);
        }
        if (options == null) {
            reportNull(34);
        }
        if (cancel == null) {
            reportNull(35);
        }
        if (result == null) {
            reportNull(36);
        }
        return result;
    }

    @Nullable
    protected SideSource createSideContents(@NotNull Side side, @NotNull DiffInput contents) {
        if (side == null) {
            reportNull(37);
        }
        if (contents == null) {
            reportNull(38);
        }
        return null;
    }

    public final boolean isReadOnly() {
        this.threadChecker.assertUiThread();
        synchronized (this.lock) {
            return this.state.readOnly;
        }
    }

    public final void setReadOnly(boolean readOnly) {
        this.threadChecker.assertUiThread();
        synchronized (this.lock) {
            // No-op when the flag already matches, so nothing is recomputed and the contents stay
            // as they are.
            if (this.state.readOnly == readOnly) {
                return;
            }
            // Copies every other state field and replaces only the read-only flag.
            this.state = new DiffState(this.state.sides, this.state.options, this.state.mode, readOnly, this.state.foldingMode, this.state.highlightChanges, this.state.treatHtmlAsText);
            // With nothing shown, only the state changes; the flag then applies to the next
            // contents that are read.
            if (this.currentContents == null) {
                return;
            }
            // Rebuilds the display from the existing layout, comparison and side sources, with
            // visibility recomputed from scratch for the new flag. Any visibility changes made
            // through applyEdit are therefore replaced. The identity check cannot fail because the
            // lock is held throughout, but acceptsContents can still refuse the rebuilt contents.
            setContents(createContents(this.currentContents.layout, this.currentContents.input, this.currentContents.hints, this.currentContents.comparison, this.currentContents.adjustments, this.currentContents, this.currentContents.changeCount, this.currentContents.calculationData, this.currentContents.leftSource, this.currentContents.rightSource, createChangeInfo(this.currentContents, this.state), this.state), this.currentContents);
        }
    }

    public void clearContents() {
        log.info("Clearing contents");
        this.threadChecker.assertUiThread();
        synchronized (this.lock) {
            // A null expectation skips the identity check and null contents skip acceptsContents,
            // so clearing always succeeds and also empties history.
            setContents(null, null);
        }
        fireChanged();
    }

    @Nullable
    public DiffContentsInfo getCurrentContents() {
        this.threadChecker.assertUiThread();
        synchronized (this.lock) {
            // Callers receive the same object that applyEdit later compares by identity.
            return this.currentContents;
        }
    }

    @NotNull
    public DiffMode getMode() {
        this.threadChecker.assertUiThread();
        DiffMode diffMode = null;
        synchronized (this.lock) {
            diffMode = this.state.mode;
        }
        // Guards the @NotNull return contract; a null mode here reports a null result.
        if (diffMode == null) {
            reportNull(41);
        }
        return diffMode;
    }

    /**
     * The anchor indices and the action are interpreted by LineVisibility.apply. A false result
     * means the caller's contents are no longer the current ones.
     */
    public boolean applyEdit(@NotNull DiffContentsInfo oldContents, VisibilityAction action, int anchorLeftLineIndex, int anchorRightLineIndex) {
        if (oldContents == null) {
            reportNull(42);
        }
        this.threadChecker.assertUiThread();
        synchronized (this.lock) {
            // Identity comparison: an edit made against contents that were replaced in the
            // meantime is refused rather than applied to lines it was not meant for.
            if (this.currentContents == null || this.currentContents != oldContents) {
                return false;
            }
            LineVisibility newInfo = this.currentContents.visibility.apply(anchorLeftLineIndex, anchorRightLineIndex, action);
            // Only the visibility changes. The layout, comparison, side sources and change count
            // are reused, so no diff is recomputed.
            setContents(createContents(this.currentContents.layout, this.currentContents.input, this.currentContents.hints, this.currentContents.comparison, this.currentContents.adjustments, this.currentContents, this.currentContents.changeCount, this.currentContents.calculationData, this.currentContents.leftSource, this.currentContents.rightSource, newInfo, this.state), this.currentContents);
            return true;
        }
    }

    public final boolean updateMode(@NotNull DiffMode newMode) throws OperationCancelledException {
        if (newMode == null) {
            reportNull(44);
        }
        // Same as the two-argument form, with a check that is never cancelled.
        return updateMode(newMode, CancelCheck.NONE);
    }

    public final boolean updateMode(@NotNull DiffMode mode, @NotNull CancelCheck cancel) throws OperationCancelledException {
        if (mode == null) {
            reportNull(45);
        }
        if (cancel == null) {
            reportNull(46);
        }
        // Must run on a worker thread because the diff is recomputed synchronously inside this
        // call.
        this.threadChecker.assertWorkerThread();
        OperationCancelledException.checkCancelled(cancel);
        DiffState newState;
        DiffContents oldContents;
        DiffContents currentContents;
        synchronized (this.lock) {
            // When there are contents but acceptsContents rejects their input, the mode change is
            // refused and the state is left untouched.
            if (this.currentContents == null || acceptsContents(this.currentContents.input)) {
                CompareOptions options = this.optionsProvider.getOptions();
                boolean treatHtmlAsText = this.optionsProvider.getTextSetting().getValue();
                // Recomputes only if the options, the mode or the text setting differ from the
                // current state; otherwise it returns false and nothing changes.
                if (!options.equals(this.state.options) || mode != this.state.mode || treatHtmlAsText != this.state.treatHtmlAsText) {
                    newState = new DiffState(this.state.sides, options, mode, this.state.readOnly, this.state.foldingMode, this.state.highlightChanges, treatHtmlAsText);
                    // The state is updated even when there are no contents, so the new mode takes
                    // effect on the next read.
                    this.state = newState;
                    // Remembered so that the install step can detect that another update replaced
                    // the contents while the diff was being computed.
                    oldContents = this.currentContents;
                    currentContents = this.currentContents;
                    if (currentContents == null) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        // Computed outside the lock so calls on the UI thread are not blocked. The hints and the
        // change count of the current contents are kept, and a fresh calculation-data object is
        // created.
        DiffContents diffDetail = computeContents(currentContents.getInput(), currentContents.hints, newState, currentContents, currentContents.changeCount, new Object(), newState.mode, newState.options, null, cancel);
        synchronized (this.lock) {
            // A cancel, or a newer install since the unlock, discards the result. The state change
            // made above stays in place either way.
            if (cancel.isCancelled() || !setContents(diffDetail, oldContents)) {
                return false;
            }
        }
        // The listener is notified outside the lock and only after a successful install.
        this.listener.updated(diffDetail.calculationData);
        return true;
    }

    /**
     * Reads provided contents, performing all required diff calculations.
     *
     * @param contents Contents to read.
     * @param hints Hints for the sides.
     * @param mode Optional update mode to apply before reloading.
     * @param isInitial Passed to the reader.
     * @param forceRefresh When true, contents are recomputed even if the input did not change.
     * @param cancel Callback that allows background operation to be cancelled early.
     * @return True when new contents were installed.
     * @throws OperationCancelledException When update was cancelled.
     */
    protected final boolean readContents(@Nullable ContentsReader contents, @NotNull SideHints hints, @Nullable DiffMode mode, boolean isInitial, boolean forceRefresh, @NotNull CancelCheck cancel) throws OperationCancelledException {
        if (hints == null) {
            reportNull(48);
        }
        if (cancel == null) {
            reportNull(49);
        }
        this.threadChecker.assertWorkerThread();
        DiffContents oldContents;
        DiffState newState;
        synchronized (this.lock) {
            oldContents = this.currentContents;
            // A null reader clears the display. The result tells whether anything was shown
            // before.
            if (contents == null) {
                boolean changed = this.currentContents != null;
                setContents(null, null);
                return changed;
            }
            // A null mode keeps the current one.
            if (mode == null) {
                mode = this.state.mode;
            }
            // The state is refreshed from the options provider on every read, even when the input
            // later turns out to be unchanged.
            this.state = new DiffState(this.state.sides, this.optionsProvider.getOptions(), mode, this.state.readOnly, this.state.foldingMode, this.state.highlightChanges, this.optionsProvider.getTextSetting().getValue());
            newState = this.state;
        }
        // Reading happens outside the lock. A null input leads to null contents being installed,
        // which clears the display.
        DiffInput newInput = contents.read(isInitial);
        DiffInput oldInput = oldContents != null ? oldContents.getInput() : null;
        // Recomputation is skipped when both inputs have the same id and equal sides, the same
        // modification stamp, equivalent options and the same text setting, unless forceRefresh is
        // set. Equal sides means equal lines, binary and truncated flags, and status.
        if (oldInput != null && newInput != null && hasSameSides(newInput, oldInput) && newInput.modificationStamp == oldInput.modificationStamp && CompareOptions.isEquivalent(oldContents.state.options, newState.options) && oldContents.state.treatHtmlAsText == newState.treatHtmlAsText && !forceRefresh) {
            return false;
        }
        this.threadChecker.assertWorkerThread();
        DiffContents newContents = null;
        if (newInput != null) {
            // The change count restarts at zero for freshly read contents.
            newContents = computeContents(newInput, hints, newState, oldContents, 0, new Object(), mode, newState.options, null, cancel);
        }
        log.info("Updating contents to " + newContents);
        boolean changed;
        synchronized (this.lock) {
            // Installs only if the read was not cancelled and no other update replaced oldContents
            // in the meantime.
            changed = !cancel.isCancelled() && setContents(newContents, oldContents);
        }
        if (changed && newContents != null) {
            this.listener.updated(newContents.calculationData);
        }
        return changed;
    }

    protected final boolean readContentsSafely(@Nullable IoContentsReader reader, @NotNull SideHints hints, @Nullable DiffMode mode, boolean isInitial, boolean forceRefresh, @NotNull CancelCheck cancel) throws OperationCancelledException {
        if (hints == null) {
            reportNull(50);
        }
        if (cancel == null) {
            reportNull(51);
        }
        try {
            // The reader may pass an IOException through unchecked; this keeps the handler below valid.
            if (false) {
                throw (IOException) null;
            }
            return readContents(reader, hints, mode, isInitial, forceRefresh, cancel);
        } catch (IOException ex) {
            // Only IOException is converted; cancellation still propagates as
            // OperationCancelledException.
            throw new InvalidRangeException(ex);
        }
    }

    /**
     * Runs the full pipeline for one input: compare the sides, build per-line cells and inline
     * inserts, lay the sides out, derive visibility, then assemble the DiffContents. Runtime
     * failures other than DiffException are rethrown as a DiffException that carries the state, so
     * callers see a single failure type.
     */
    private DiffContents computeContents(@NotNull DiffInput input, @NotNull SideHints hints, @NotNull DiffState state, @Nullable DiffContents oldContents, int changeCount, @NotNull Object calculationData, @NotNull DiffMode mode, @NotNull CompareOptions options, @Nullable ChangeAdjuster adjuster, @NotNull CancelCheck cancel) throws OperationCancelledException {
        if (input == null) {
            reportNull(58);
        }
        if (hints == null) {
            reportNull(59);
        }
        if (state == null) {
            reportNull(60);
        }
        if (calculationData == null) {
            reportNull(61);
        }
        if (mode == null) {
            reportNull(62);
        }
        if (options == null) {
            reportNull(63);
        }
        if (cancel == null) {
            reportNull(64);
        }
        this.threadChecker.assertWorkerThread();
        // The comparison runs first, so a cancellation surfaces as OperationCancelledException
        // before any layout work is done.
        Analysis analysis = computeCompareResult(input, mode, options, state.treatHtmlAsText, calculationData, cancel);

        LineHashes left = input.getLeft().getHashes();
        LineHashes right = input.getRight().getHashes();

        try {
            LineCell[][] leftCells = LineComparer.computeCells(left, mode);
            LineCell[][] rightCells = LineComparer.computeCells(right, mode);

            List<MatchBlock> blocks = analysis.getComparison().getBlocks();
            int leftLength = left.getLineCount();
            int rightLength = right.getLineCount();
            // One slot per line on each side; a slot stays null where the line has no inline
            // changes.
            List<?>[] leftInserts = newListArray(leftLength);
            List<?>[] rightInserts = newListArray(rightLength);

            ListFiller inlineHunks = analysis.getInlineChanges();
            if (inlineHunks != null) {
                // The filler writes each line's inline changes into the matching slot through
                // these two callbacks.
                inlineHunks.fill((i, arr) -> leftInserts[i] = arr, (i, arr) -> rightInserts[i] = arr, leftLength, rightLength);
            }

            // If a side's file no longer exists while that side has hints, all hints are dropped,
            // including those of the other side.
            hints = clipToExistingSides(hints, input);
            ComparisonInfo diagnostics = analysis.getComparison();

            DiffLayout layout = DiffLayout.create(left, right, leftCells, rightCells, blocks, leftInserts, rightInserts, mode, hints);
            // The laid-out lines of each side must hash back to that side's original lines, so the
            // layout does not alter any text.
            Assertions.check(LineHashes.create(layout.getLines(Side.LEFT)).equals(left));
            Assertions.check(LineHashes.create(layout.getLines(Side.RIGHT)).equals(right));

            SideSource leftExtra = getSideContents(input, Side.LEFT);
            SideSource rightExtra = getSideContents(input, Side.RIGHT);

            // Visibility starts from the blocks, the read-only flag and the folding mode. An
            // adjuster may then rewrite it, but every call in this class passes null.
            LineVisibility visibility = LineVisibility.create(layout, blocks, state.readOnly, state.foldingMode);
            if (adjuster != null) {
                visibility = adjuster.adjust(layout, visibility);
            }
            return createContents(layout, input, hints, diagnostics, analysis.getAdjustments(), oldContents, changeCount, calculationData, leftExtra, rightExtra, visibility, state);
        } catch (DiffException e) {
            // DiffException is rethrown unchanged so that it is not wrapped a second time.
            throw e;
        } catch (RuntimeException e) {
            log.error("Failure for " + input);
            throw createFailure("computeContents", input.getLeft().getHashes(), input.getRight().getHashes(), state, e);
        }
    }

    /**
     * The single place that swaps currentContents. It returns false when expectedOldContents is
     * non-null and no longer current, or when acceptsContents rejects the new input.
     */
    private boolean setContents(@Nullable DiffContents newContents, @Nullable DiffContents expectedOldContents) {
        // Callers must already hold the lock.
        Assertions.check(Thread.holdsLock(this.lock));
        if (log.isDebugEnabled()) {
            // Debug logging only: records up to five caller frames, dropping this method's own
            // frame, formatted as Class.method:line.
            List<StackTraceElement> stack = Arrays.asList(new Exception().getStackTrace());
            if (stack.size() > 1) {
                stack = stack.subList(1, stack.size());
            }
            if (stack.size() > 5) {
                stack = stack.subList(0, 5);
            }
            log.debug("Setting contents " + newContents + " [" + stack.stream().map(e -> {
                String s = e.getClassName();
                return s.substring(s.lastIndexOf(".") + 1) + "." + e.getMethodName() + ":" + e.getLineNumber();
            }).collect(Collectors.joining(",")) + "]");
        }
        // A null expectation disables the stale check; clearContents and a null reader in
        // readContents rely on that.
        if (expectedOldContents != null && expectedOldContents != this.currentContents) {
            log.warn("Skipping update of obsolete contents " + expectedOldContents + ", current contents: " + this.currentContents);
            return false;
        }
        if (newContents != null && !acceptsContents(newContents.input)) {
            return false;
        }
        if (tempDir != null && this.currentContents != null) {
            this.history.add(this.currentContents);
        }
        // Clearing also drops all history, and history never holds more than five entries, with
        // the oldest removed first.
        if (newContents == null) {
            this.history.clear();
        }
        while (this.history.size() > 5) {
            this.history.removeFirst();
        }
        this.currentContents = newContents;
        return true;
    }

    @Nullable
    private SideSource getSideContents(DiffInput snapshot, @NotNull Side side) {
        if (side == null) {
            reportNull(67);
        }
        // A side that is not editable gets no extra source.
        if (side.isLeft() && !snapshot.leftEditable || side.isRight() && !snapshot.rightEditable) {
            return null;
        }

        // Nor does an editable side whose file does not exist.
        if (!(side.isLeft() ? snapshot.leftFile : snapshot.rightFile).exists()) {
            return null;
        }
        return createSideContents(side, snapshot);
    }

    @NotNull
    private Analysis computeCompareResult(@NotNull DiffInput input, @NotNull DiffMode mode, @NotNull CompareOptions options, boolean treatHtmlAsText, @NotNull Object calculationData, @NotNull CancelCheck cancel) throws OperationCancelledException {
        if (input == null) {
            reportNull(75);
        }
        if (mode == null) {
            reportNull(76);
        }
        if (options == null) {
            reportNull(77);
        }
        if (calculationData == null) {
            reportNull(78);
        }
        if (cancel == null) {
            reportNull(79);
        }
        try {
            // The progress value is ignored. The check cancels when the caller cancels or when the
            // input is no longer accepted, so a subclass veto stops the comparison midway.
            CancelChecker checker = progress -> {
                if (!cancel.isCancelled() && acceptsContents(input)) {
                    return;
                }
                throw new CancelledException();
            };
            DiffResult result = computeDiff(input.getLeft(), input.getRight(), mode, mode, options, checker);
            if (result == null) {
                // Sides that can't be compared still produce an Analysis, with null blocks, no
                // inline changes and empty adjustments.
                return new Analysis(new ComparisonInfo(null, options), null, AdjustmentResult.EMPTY);
            }
            // The listener computes adjustments only with treatHtmlAsText on, and the diff passes
            // through adjustDiff first.
            AdjustmentResult adjustment = treatHtmlAsText ? this.listener.computeAdjustments(calculationData, adjustDiff(input, result, mode, options, checker), checker) : AdjustmentResult.EMPTY;
            return new Analysis(new ComparisonInfo(result.getBlocks(), options), result.getInlineChanges(), adjustment);
        } catch (CancelledException ex) {
            // Converts the checker's exception into the cancellation type that callers of this
            // class handle.
            throw new OperationCancelledException(ex);
        }
    }

    @Nullable
    private static List<MatchBlock> computeBlocks(@NotNull SideSnapshot left, @NotNull SideSnapshot right, @NotNull CompareOptions options, @NotNull CancelChecker cancel) throws CancelledException {
        if (left == null) {
            reportNull(90);
        }
        if (right == null) {
            reportNull(91);
        }
        if (options == null) {
            reportNull(92);
        }
        if (cancel == null) {
            reportNull(93);
        }
        // Cancellation is checked once before any work starts.
        cancel.checkCancelled(0);
        // An INVALID side, such as an error snapshot from a failed load, means no comparison is
        // made.
        if (left.getStatus() != SideStatus.INVALID && right.getStatus() != SideStatus.INVALID) {
            // Binary content is compared only when the setting allows it, and only binary against
            // binary.
            if (!booleanSettingDesc.getValue() && (left.isBinaryFile() || right.isBinaryFile())) {
                return null;
            }
            if (left.isBinaryFile() != right.isBinaryFile()) {
                return null;
            }
            LineHashes leftContent = left.getHashes();
            LineHashes rightContent = right.getHashes();
            // With both sides present, the line matcher runs with the limit taken from the match
            // options.
            if (left.getStatus() != SideStatus.MISSING && right.getStatus() != SideStatus.MISSING) {
                LinePair pair = new LinePair(leftContent, rightContent);
                LineAlgorithm algorithm = LineAlgorithm.DEFAULT;
                MatchOptions matchOptions = options.getMatchOptions();
                return new DiffEngine(pair, algorithm, cancel, matchOptions.getLimit()).compute();
            } else {
                // A MISSING side counts as zero lines, so the whole other side becomes one block
                // with inclusive ends. For example, a missing left side and a right side of 3
                // lines give RangeBlock(0, -1, 0, 2), which is empty on the left.
                int leftLength = left.getStatus() == SideStatus.MISSING ? 0 : left.getLineCount();
                int rightLength = right.getStatus() == SideStatus.MISSING ? 0 : right.getLineCount();
                if (leftLength == 0 && rightLength == 0) {
                    // Both sides empty: there is nothing to match.
                    return List.<MatchBlock>of();
                }
                return List.of(new RangeBlock(0, leftLength - 1, 0, rightLength - 1));
            }
        } else {
            return null;
        }
    }

    private static Object createFileContents(@Nullable FileInfo leftInfo, @Nullable FileInfo rightInfo, @Nullable LineEndings leftEol, @Nullable LineEndings rightEol, @Nullable LineEndings leftBaseEol, @Nullable LineEndings rightBaseEol, boolean leftEditable, boolean rightEditable, @NotNull ContentsFactory factory, boolean cannotParseXml, SideSnapshot leftState, SideSnapshot rightState) {
        if (factory == null) {
            reportNull(99);
        }
        // The line endings detected for each snapshot; their separator can be null, and the checks
        // below handle that case.
        LineEndings leftEnc = leftState.lineEndings;
        LineEndings rightEnc = rightState.lineEndings;
        String leftEolInfo = leftEnc.getSeparator();
        String rightEolInfo = rightEnc.getSeparator();
        // A side for which lacksLineSeparator holds has no line separator of its own. It borrows one from
        // its base line endings first, then from the other side.
        if (lacksLineSeparator(leftState)) {
            if (leftEolInfo == null && leftBaseEol != null) {
                leftEolInfo = leftBaseEol.getSeparator();
            }
            if (leftEolInfo == null && rightEolInfo != null) {
                leftEolInfo = rightEolInfo;
            }
        }
        if (lacksLineSeparator(rightState)) {
            if (rightEolInfo == null && rightBaseEol != null) {
                rightEolInfo = rightBaseEol.getSeparator();
            }
            if (rightEolInfo == null && leftEolInfo != null) {
                rightEolInfo = leftEolInfo;
            }
        }
        // Editing needs a known separator on both sides after the borrowing above. For example, an
        // empty left side takes its base separator if there is one, otherwise the right side's
        // separator, and so can stay editable.
        boolean eolSensitive = leftEolInfo != null && rightEolInfo != null;
        String disabledReason = null;
        // Mixed endings on either side set a reason text that is handed to the factory together
        // with the editable flags.
        if (leftEnc == LineEndings.MIXED || rightEnc == LineEndings.MIXED) {
            disabledReason = "Not editable because of mixed line-endings.";
        }
        // Each side is editable only if its snapshot is not read-only, both separators are known
        // and the caller allows it. Requested endings fall back to the detected ones for the
        // display values, while the raw requested values are also passed on.
        return factory.createFileContents(leftState, rightState, !leftState.readOnly && eolSensitive && leftEditable, !rightState.readOnly && eolSensitive && rightEditable, disabledReason, leftInfo, rightInfo, leftEolInfo, rightEolInfo, leftEnc, rightEnc, leftEol != null ? leftEol : leftEnc, rightEol != null ? rightEol : rightEnc, leftEol, rightEol, cannotParseXml);
    }

    @NotNull
    private static SideSnapshot loadSide(@NotNull ContentSource source, @NotNull FileEntry file, @Nullable FileContent content, @Nullable LineEndings fallbackEndings, @NotNull CancelCheck cancel, boolean isInitial) throws IOException, OperationCancelledException {
        if (source == null) {
            reportNull(100);
        }
        if (file == null) {
            reportNull(101);
        }
        if (cancel == null) {
            reportNull(102);
        }
        // Initial loads use a limit of 0 and no charset lookup. Later loads use the configured
        // limit and the charset that the source reports for the file.
        int maxSize = !isInitial ? settingsDesc.getValue() : 0;
        FileLoader loader = FileLoader.load(file, content, fallbackEndings, !isInitial ? source.getCharset(file, content) : null, false, maxSize, cancel);
        // A side without content is MISSING. computeBlocks and createContents treat it as
        // having no lines to match.
        return new SideSnapshot(loader.getLines(), loader.isBinaryFile(), loader.isTruncated(), content == null ? SideStatus.MISSING : SideStatus.VALID, loader.getLineEndings());
    }

    @NotNull
    private static SideSnapshot loadSideSafely(@NotNull ContentSource source, @NotNull FileEntry file, @Nullable FileContent content, @Nullable LineEndings fallbackEndings, @NotNull CancelCheck cancel, boolean isInitial) throws OperationCancelledException {
        if (source == null) {
            reportNull(103);
        }
        if (file == null) {
            reportNull(104);
        }
        if (cancel == null) {
            reportNull(105);
        }
        try {
            return loadSide(source, file, content, fallbackEndings, cancel, isInitial);
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
            return errorSide(ex);
        }
    }

    @NotNull
    private static SideSnapshot errorSide(Exception ex) {
        Throwable originalException = ExceptionUtil.getRootCause(ex);
        // The side shows three text lines ending with the root cause's message. It is neither
        // binary nor truncated and uses the default line endings.
        return new SideSnapshot(Arrays.asList("Error reading file\n", "\n", "Details: " + originalException.getMessage()), false, false, SideStatus.INVALID, LineEndings.DEFAULT);
    }

    /**
     * Assembles DiffContents from a layout. It adds hunk markers for hidden runs to the left,
     * right and base views, converts match blocks into change blocks and inline blocks, and
     * indexes the change blocks by line for each side.
     */
    @NotNull
    private static DiffContents createContents(@NotNull DiffLayout layout, @NotNull DiffInput input, @NotNull SideHints hints, ComparisonInfo diagnostics, @NotNull AdjustmentResult adjustments, @Nullable DiffContents oldContents, int changeCount, @NotNull Object calculationData, @Nullable SideSource leftExtra, @Nullable SideSource rightExtra, @NotNull LineVisibility lineVisibility, @NotNull DiffState state) {
        if (layout == null) {
            reportNull(106);
        }
        if (input == null) {
            reportNull(107);
        }
        if (hints == null) {
            reportNull(108);
        }
        if (adjustments == null) {
            reportNull(109);
        }
        if (calculationData == null) {
            reportNull(110);
        }
        if (lineVisibility == null) {
            reportNull(111);
        }
        if (state == null) {
            reportNull(112);
        }
        // With a side missing, the blocks are dropped, so createChangeBlocks yields one unchanged
        // block and createInlineBlocks yields none.
        boolean sideMissing = input.getLeft().getStatus() == SideStatus.MISSING || input.getRight().getStatus() == SideStatus.MISSING;
        List<MatchBlock> compareBlocks = sideMissing ? null : diagnostics.getBlocks();
        // When the input matches the previous one, the previous label maps are carried over and
        // remapped onto the new views instead of starting from empty maps.
        boolean skipInlineDiff = oldContents != null && oldContents.input.matches(input);

        LineSide leftContent = layout.getSide(Side.LEFT);
        LineSide rightContent = layout.getSide(Side.RIGHT);
        LineSide baseContent = layout.getBase();

        // The left view records only left line indices and the right view only right ones, while
        // the base view records both. The flags choose which side-index arrays addHunkMarker
        // fills.
        SideLines leftEx = addHunkMarker(leftContent, lineVisibility, skipInlineDiff ? oldContents.leftDiff.labels : new LabelMap(state.sides), true, false);
        SideLines rightEx = addHunkMarker(rightContent, lineVisibility, skipInlineDiff ? oldContents.rightDiff.labels : new LabelMap(state.sides), false, true);
        SideLines baseEx = addHunkMarker(baseContent, lineVisibility, skipInlineDiff ? oldContents.baseDiff.labels : new LabelMap(state.sides), true, true);

        // In the left view each layout row must land where its left line lands, and likewise for
        // the right view.
        Assertions.check(Arrays.equals(leftEx.originalToMapped, leftEx.leftToMapped));
        Assertions.check(Arrays.equals(rightEx.originalToMapped, rightEx.rightToMapped));

        List<DiffBlock> mergedBlocks = adjustments.getBlocks();
        // Change blocks cover every view line. The unchanged ones are then filtered out for
        // diffBlocks and for the line maps.
        List<DiffBlock> blocks = createChangeBlocks(compareBlocks, leftEx, rightEx, () -> state.toString());
        List<DiffBlock> diffBlocks = blocks.stream().filter(b -> b.getType() != BlockType.unchanged).collect(Collectors.toList());
        List<InlineDiffBlock> inlineBlocks = createInlineBlocks(compareBlocks, baseEx);
        List<InlineDiffBlock> inlineFiltered = inlineBlocks.stream().filter(b -> b.getType() != BlockType.unchanged).collect(Collectors.toList());

        // The line counts are the lengths of the views, so they include hunk markers and extra
        // lines.
        MultiMap<Integer, DiffBlock> leftMap = createLineMap(diffBlocks, Side.LEFT, leftEx.texts.length);
        MultiMap<Integer, DiffBlock> rightMap = createLineMap(diffBlocks, Side.RIGHT, rightEx.texts.length);

        SideDiff leftDiff = new SideDiff(leftEx, leftMap, leftExtra != null, Side.LEFT, blocks, layout, mergedBlocks);
        SideDiff rightDiff = new SideDiff(rightEx, rightMap, rightExtra != null, Side.RIGHT, blocks, layout, mergedBlocks);
        BaseDiff baseDiff = new BaseDiff(baseEx, inlineBlocks, inlineFiltered, layout, mergedBlocks);
        return new DiffContents(input, diagnostics, adjustments, layout, hints, changeCount, calculationData, diffBlocks, blocks, leftDiff, rightDiff, baseDiff, SideLineIndex.create(layout, Side.LEFT), SideLineIndex.create(layout, Side.RIGHT), leftExtra, rightExtra, lineVisibility, state);
    }

    /**
     * Maps each line of one side to the blocks touching it. lineCount is that side's line count.
     * A block that is empty on this side is registered at the line after and the line before the
     * gap, so it can be found from either neighbour. For example, from=4 and to=4 with 10 lines
     * puts it at 4 and 3. At from=0 only line 0 is used, and at from=10 only line 9.
     */
    private static MultiMap<Integer, DiffBlock> createLineMap(@Nullable List<DiffBlock> blocks, @NotNull Side side, int lineCount) {
        if (side == null) {
            reportNull(113);
        }
        MultiMap<Integer, DiffBlock> result = MultiMap.create();
        // A null list gives an empty map.
        if (blocks == null) {
            return result;
        }

        for (DiffBlock block : blocks) {
            int fromIndex = block.getFrom(side);
            int toIndex = block.getTo(side);
            Assertions.check(fromIndex >= 0 && fromIndex <= lineCount && toIndex >= 0 && toIndex <= lineCount);
            // The block is empty on this side, so it is registered next to the gap on both sides.
            if (toIndex <= fromIndex) {
                if (fromIndex < lineCount) {
                    result.put(Integer.valueOf(fromIndex), block);
                }
                if (toIndex > 0) {
                    result.put(Integer.valueOf(toIndex - 1), block);
                }
            } else {
                // A non-empty block is registered on every line from fromIndex up to, but not
                // including, toIndex.
                for (int line = fromIndex; line < toIndex; line++) {
                    result.put(Integer.valueOf(line), block);
                }
            }
        }
        return result;
    }

    private static SideHints clipToExistingSides(@NotNull SideHints hints, @NotNull DiffInput input) {
        if (hints == null) {
            reportNull(114);
        }
        if (input == null) {
            reportNull(115);
        }
        // A side whose file is gone but still has hints empties the whole hint set, including the
        // other side's hints.
        if (!input.leftFile.exists() && !hints.getLeftHints().isEmpty() || !input.rightFile.exists() && !hints.getRightHints().isEmpty()) {
            return SideHints.EMPTY;
        }
        return hints;
    }

    private static boolean lacksLineSeparator(SideSnapshot side) {
        // True for an empty side, or for a single line that carries no separator, so the side's
        // own text offers none to use.
        LineHashes hashes = side.getHashes();
        return hashes.isEmpty() || hashes.getLineCount() == 1 && !LineEndings.hasLineSeparator(hashes.getLine(0));
    }

    private static boolean hasSameState(SideSnapshot snap1, SideSnapshot snap2) {
        return snap1.lines.equals(snap2.lines) && snap1.isBinaryFile() == snap2.isBinaryFile() && snap1.isTruncated() == snap2.isTruncated() && snap1.getStatus() == snap2.getStatus();
    }

    private static boolean hasSameSides(DiffInput in1, DiffInput in2) {
        // Inputs match only when their ids are equal (two null ids count as equal) and each side
        // has equal lines, binary and truncated flags, and status.
        if (!Objects.equals(in1.getId(), in2.getId())) {
            return false;
        }

        return hasSameState(in1.getLeft(), in2.getLeft())
                && hasSameState(in1.getRight(), in2.getRight());
    }

    @NotNull
    private static LineVisibility createChangeInfo(DiffContents contents, DiffState state) {
        // Builds fresh visibility from the layout and the blocks, ignoring any earlier applyEdit
        // changes.
        LineVisibility visibility = LineVisibility.create(contents.layout, contents.comparison.getBlocks(), state.readOnly, state.foldingMode);
        if (visibility == null) {
            reportNull(116);
        }
        return visibility;
    }

    /**
     * Builds the displayed view of one layout side. Each run of hidden rows collapses into one
     * meta line carrying a HunkMarker, and each visible row becomes a text line followed by one
     * meta line per extra. It records the view index of each layout row, and optionally of each
     * left and right line; rows inside a hunk map to the marker. For example, rows 0-4 with rows
     * 1-3 hidden give text0, marker(3,1,4), text4, with originalToMapped 0,1,1,1,2.
     */
    @NotNull
    private static SideLines addHunkMarker(@NotNull LineSide original, @NotNull LineVisibility visibility, @Nullable LabelMap oldLabels, boolean shiftExtraLeft, boolean shiftExtraRight) {
        if (original == null) {
            reportNull(117);
        }
        if (visibility == null) {
            reportNull(118);
        }
        int rowCount = original.getLineCount();
        List<LineKind> kinds = new ArrayList<>();
        List<Integer> offsets = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        List<Object> inserts = new ArrayList<>();
        int[] leftToMapped = shiftExtraLeft ? newFilledArray(original.getLeftLineCount(), -1) : null;
        int[] rightToMapped = shiftExtraRight ? newFilledArray(original.getRightLineCount(), -1) : null;
        int[] originalToMapped = newFilledArray(original.getLineCount(), -1);
        BitSet visibleLines = new BitSet(rowCount);

        // Start of the current hidden run, or -1 when the previous row was visible.
        int fromIndex = -1;
        boolean hasExtras = false;
        for (int i = 0; i < rowCount; i++) {
            int originalLineIdx = original.getOriginalIndex(i);
            boolean isLineVisible = visibility.isVisible(originalLineIdx);
            visibleLines.set(i, isLineVisible);
            if (!isLineVisible) {
                if (fromIndex == -1) {
                    fromIndex = i;
                }
                continue;
            }

            // A visible row first closes any hidden run before it, so the marker comes ahead of
            // this row.
            appendBlockHunk(fromIndex, i, rowCount, kinds, offsets, lines, inserts, original, leftToMapped, rightToMapped, originalToMapped);
            recordSideIndex(i, original, leftToMapped, kinds.size(), Side.LEFT);
            recordSideIndex(i, original, rightToMapped, kinds.size(), Side.RIGHT);
            // The row's view index is the size of the list before its text line is appended.
            originalToMapped[i] = kinds.size();

            Object[] extras = original.getExtras(i);
            String content = original.getText(i);
            boolean isUnterminated = false;
            // An unterminated row that is not the last, or any row with extras, is flagged, and
            // appendLine then adds a separator to it. For example, text "x" in the middle becomes
            // "x" plus the previous view line's separator, so the next line starts on its own row.
            if (i < rowCount - 1 && !isTerminated(content)) {
                // An unterminated line in the middle must be the last line of one of the sides
                Assertions.check(original.getLeftIndex(i) == -1 || original.getLeftIndex(i) == original.getLeftLineCount() - 1 || original.getRightIndex(i) == -1 || original.getRightIndex(i) == original.getRightLineCount() - 1);
                isUnterminated = true;
            } else if (extras.length > 0 && !isTerminated(content)) {
                isUnterminated = true;
            }

            kinds.add(LineKind.text);
            offsets.add(originalLineIdx);
            appendLine(content, lines, isUnterminated);
            inserts.add(null);

            int extrasLength = extras.length;
            for (int j = 0; j < extrasLength; j++) {
                Object extra = extras[j];
                kinds.add(LineKind.meta);
                offsets.add(-1);
                // Each extra is an empty meta line with offset -1. It gets a separator unless it
                // is the last extra of the last row.
                appendLine("", lines, j < extrasLength - 1 || i < rowCount - 1);
                inserts.add(extra);
                hasExtras = true;
            }
            fromIndex = -1;
        }
        // Closes a hidden run that reaches the end. Its marker line is then left unterminated.
        appendBlockHunk(fromIndex, rowCount, rowCount, kinds, offsets, lines, inserts, original, leftToMapped, rightToMapped, originalToMapped);

        int mappedLength = kinds.size();
        // The inverse gives, for each view line, the first layout row mapped to it, or -1 for
        // extra lines. Such gaps are allowed only when extras exist.
        int[] mappedToOriginal = invertMapping(originalToMapped, mappedLength, hasExtras);
        // Labels are remapped only when old labels are given; otherwise the view carries no
        // labels.
        LabelMap mappedLabels = oldLabels != null ? remapLabels(oldLabels, mappedLength, originalToMapped, mappedToOriginal) : null;

        return new SideLines(mappedLength, kinds.toArray(new LineKind[0]), offsets.stream().mapToInt(Integer::intValue).toArray(), mappedToOriginal, originalToMapped, lines.toArray(new String[0]), inserts.toArray(new Object[0]), leftToMapped, rightToMapped, visibleLines, mappedLabels);
    }

    /**
     * Moves each label from its layout row to that row's view index, then forward over the
     * following extra lines, at most count steps. For example, a row mapped to view 3, followed by
     * two extras and with count 5, moves start from 3 to 5 and stops before the next mapped line.
     */
    @NotNull
    private static LabelMap remapLabels(@NotNull LabelMap original, int mappedLength, @NotNull int[] originalToMapped, int[] mappedToSource) {
        if (original == null) {
            reportNull(119);
        }
        if (originalToMapped == null) {
            reportNull(120);
        }
        LabelMap mapped = new LabelMap(original.keys);

        for (LabelKey key : (List<LabelKey>) original.keys) {
            LabelEntry mapping = original.get(key);
            if (mapping == null) {
                continue;
            }

            // A line past the end is clamped to the last row.
            int sourceStart = Math.min(mapping.line, originalToMapped.length - 1);
            int start = originalToMapped[sourceStart];
            Assertions.check(start < mappedLength);
            int sourceCount = mapping.count;
            while (start < mappedToSource.length - 1 && sourceCount > 0 && mappedToSource[start + 1] == -1) {
                start++;
                sourceCount--;
            }

            // Stores the new view start together with the clamped row and the original count.
            mapped.put(key, start, sourceStart, mapping.count);
        }

        if (mapped == null) {
            reportNull(121);
        }
        return mapped;
    }

    private static int[] invertMapping(int[] mapping, int length, boolean allowGaps) {
        int[] inverted = newFilledArray(length, -1);
        for (int mapped = 0; mapped < mapping.length; mapped++) {
            int target = mapping[mapped];
            Assertions.check(target >= 0);
            // Without gaps, consecutive rows may not jump more than one view line forward.
            Assertions.check(allowGaps || mapped == 0 || mapping[mapped] <= mapping[mapped - 1] + 1);
            if (inverted[target] == -1) {
                inverted[target] = mapped;
            }
        }

        // Every filled entry must exceed the entry before it, and -1 entries are allowed only when
        // gaps are.
        for (int ix = 1; ix < inverted.length; ix++) {
            int value = inverted[ix];
            Assertions.check(allowGaps && value == -1 || value >= 0 && inverted[ix - 1] < value);
        }

        return inverted;
    }

    /**
     * Records the view index of the side line at this layout row. Nothing is recorded if the array
     * is not kept or the row has no line on that side. Each side line may be recorded only once.
     */
    private static void recordSideIndex(int originalIdx, @NotNull LineSide content, @Nullable int[] mapping, int mappedIdx, @NotNull Side side) {
        if (content == null) {
            reportNull(122);
        }
        if (side == null) {
            reportNull(123);
        }
        if (mapping == null) {
            return;
        }
        if (originalIdx < 0 || originalIdx >= content.getLineCount()) {
            return;
        }
        int orgIdx = side.isLeft() ? content.getLeftIndex(originalIdx) : content.getRightIndex(originalIdx);
        if (orgIdx < 0) {
            return;
        }
        Assertions.check(mapping[orgIdx] == -1);
        mapping[orgIdx] = mappedIdx;
    }

    /**
     * Emits one meta line with a HunkMarker for the hidden rows from from to to, and maps those
     * rows and their left and right lines to it. Nothing is emitted when from is -1 or the range
     * is empty.
     */
    private static void appendBlockHunk(int from, int to, int total, @NotNull List<LineKind> kinds, @NotNull List<Integer> offsets, @NotNull List<String> lines, @NotNull List<Object> inserts, @NotNull LineSide original, @Nullable int[] leftToMapped, @Nullable int[] rightToMapped, @NotNull int[] originalToMapped) {
        if (kinds == null) {
            reportNull(124);
        }
        if (offsets == null) {
            reportNull(125);
        }
        if (lines == null) {
            reportNull(126);
        }
        if (inserts == null) {
            reportNull(127);
        }
        if (original == null) {
            reportNull(128);
        }
        if (originalToMapped == null) {
            reportNull(129);
        }
        if (from == -1 || to - from < 1) {
            return;
        }
        // The marker line is terminated unless the hidden run reaches the last row.
        boolean terminated = to < total;
        int mappedIdx = kinds.size();

        if (leftToMapped != null) {
            for (int i = from; i < to; i++) {
                int sideIndex = original.getLeftIndex(i);
                if (sideIndex < 0) {
                    continue;
                }
                leftToMapped[sideIndex] = mappedIdx;
            }
        }
        if (rightToMapped != null) {
            for (int i = from; i < to; i++) {
                int sideIndex = original.getRightIndex(i);
                if (sideIndex < 0) {
                    continue;
                }
                rightToMapped[sideIndex] = mappedIdx;
            }
        }

        for (int i = from; i < to; i++) {
            originalToMapped[i] = mappedIdx;
        }

        kinds.add(LineKind.meta);
        offsets.add(-1);
        appendLine("", lines, terminated);
        inserts.add(new HunkMarker(to - from, from, to));
    }

    private static boolean isTerminated(String text) {
        // True when the text ends in a line feed or a carriage return.
        return text.endsWith("\n") || text.endsWith("\r") || text.endsWith("\r\n");
    }

    /**
     * Appends a view line. A terminated line reuses the separator of the previous view line, or
     * "\n" when it is the first line, so the view keeps the separators it already has.
     */
    private static void appendLine(String str, List<String> destination, boolean terminated) {
        if (destination.isEmpty()) {
            if (!terminated) {
                destination.add(str);
            } else {
                destination.add(str + "\n");
            }
        } else {
            String former = TextUtil.getLineSeparator(destination.getLast());
            if (terminated) {
                destination.add(str + former);
            } else {
                // Written as "\r" here, since a lone "\n" after a line ending in "\r" would read
                // as a single "\r\n" break.
                if (former.endsWith("\r") && str.equals("\n")) {
                    log.warn("Adjusting line from \\n to \\r, to be compatible with SWT StyledText.");
                    destination.add("\r");
                } else {
                    // Any other unterminated text must not start with "\n" after a line that ends
                    // in "\r".
                    Assertions.check(!former.endsWith("\r") || !str.startsWith("\n"));
                    destination.add(str);
                }
            }
        }
    }

    @NotNull
    private static int[] newFilledArray(int size, int fill) {
        // Every slot starts at fill; -1 is used throughout this class to mean not mapped.
        int[] result = new int[size];
        Arrays.fill(result, fill);
        if (result == null) {
            reportNull(130);
        }
        return result;
    }

    /**
     * Converts match blocks with inclusive ends into change blocks with exclusive ends over the
     * left and right views. It inserts unchanged blocks for gaps and at the end, then validates
     * the tiling with checkBlocks. Null match blocks give one unchanged block covering both views.
     */
    private static List<DiffBlock> createChangeBlocks(@Nullable List<MatchBlock> sequenceBlocks, SideLines left, SideLines right, Supplier<String> describeState) {
        int[] leftPositions = left.leftToMapped;
        int leftCount = left.lineCount;

        int[] rightPositions = right.rightToMapped;
        int rightCount = right.lineCount;

        if (sequenceBlocks == null) {
            return Collections.singletonList(new DiffBlock(0, leftCount, 0, rightCount, BlockType.unchanged, null));
        }

        List<DiffBlock> result = new ArrayList<>();
        int lastLeft = -1, lastRight = -1;

        for (MatchBlock block : sequenceBlocks) {
            int leftFrom = block.getLeftFrom();
            int rightFrom = block.getRightFrom();
            int leftTo = block.getLeftTo();
            int rightTo = block.getRightTo();

            // Matched lines must be visible; the verifyVisibility flag turns this check on or off.
            Assertions.check(!verifyVisibility || isVisibleRange(left, leftFrom, leftTo), "createChangeSideBlocks.leftCompactResultVisibility");
            Assertions.check(!verifyVisibility || isVisibleRange(right, rightFrom, rightTo), "createChangeSideBlocks.rightCompactResultVisibility");

            // Lengths come from the inclusive ends: leftFrom=5 with leftTo=4 gives 0, which is an
            // insertion.
            int leftLen = leftTo - leftFrom + 1;
            int rightLen = rightTo - rightFrom + 1;

            // The start maps through the side's line-to-view array. An index one past the last
            // line maps to the view length.
            leftFrom = mapLineIndex(leftFrom, leftPositions, leftCount);
            rightFrom = mapLineIndex(rightFrom, rightPositions, rightCount);

            Assertions.check(leftFrom >= 0 && rightFrom >= 0);

            // The end is the last view line of the range's last row, moved past its extras. An
            // empty range gives the mapped start minus one.
            leftTo = findLastMapped(block.getLeftFrom(), block.getLeftTo(), leftFrom, leftPositions, left.mappedToOriginal);
            rightTo = findLastMapped(block.getRightFrom(), block.getRightTo(), rightFrom, rightPositions, right.mappedToOriginal);

            Assertions.check((leftTo >= 0 || leftTo == -1 && block.getLeftTo() < block.getLeftFrom()) && (rightTo >= 0 || rightTo == -1 && block.getRightTo() < block.getRightFrom()));

            // A gap before this block on the left becomes an unchanged block. That requires a
            // matching gap on the right; otherwise a DiffException is thrown.
            if (leftFrom > lastLeft + 1) {
                if (rightFrom <= lastRight) {
                    throw new DiffException("rightFrom > lastRight: leftFrom=" + leftFrom + ";leftTo=" + leftTo + ";rightFrom=" + rightFrom + ";rightTo=" + rightTo + ";lastLeft=" + lastLeft + ";lastRight=" + lastRight);
                }

                result.add(new DiffBlock(lastLeft + 1, leftFrom, lastRight + 1, rightFrom, BlockType.unchanged, null));
            }

            BlockType type;
            // The type comes from the original lengths: an empty left side means added, an empty
            // right side means removed, and anything else means modified.
            if (leftLen == 0) {
                Assertions.check(rightLen > 0);
                type = BlockType.added;
            } else if (rightLen == 0) {
                type = BlockType.removed;
            } else {
                type = BlockType.modified;
            }

            result.add(new DiffBlock(leftFrom, leftTo + 1, rightFrom, rightTo + 1, type, wrapBlock(block)));

            // These are inclusive ends, so the next gap starts one line after them.
            lastLeft = leftTo;
            lastRight = rightTo;
        }

        // A trailing unchanged block is added when both views have lines left. If only the left
        // view has lines left, its last text must be empty, unless no match block came before.
        if (lastLeft < leftCount - 1) {
            if (lastRight < rightCount - 1) {
                result.add(new DiffBlock(lastLeft + 1, leftCount, lastRight + 1, rightCount, BlockType.unchanged, null));
            } else {
                boolean emptyLastLine = "".equals(left.texts[left.texts.length - 1]);
                Assertions.check(lastLeft == -1 || emptyLastLine);
            }
        }

        // The line describers show each view line's layout row, a '*' for lines carrying an insert
        // object, and the escaped text. The state describer adds the raw match blocks.
        checkBlocks(result,
                ln -> "[" + left.mappedToOriginal[ln] + (left.extras[ln] != null ? "*" : "") + "] " + PathFormatter.escape(left.texts[ln]),
                ln -> "[" + right.mappedToOriginal[ln] + (right.extras[ln] != null ? "*" : "") + "] " + PathFormatter.escape(right.texts[ln]),
                () -> {
                    StringBuilder info = new StringBuilder();
                    info.append(describeState.get());
                    info.append("\nSEQUENCE BLOCKS\n");
                    for (MatchBlock block : sequenceBlocks) {
                        info
                                .append("leftFrom=").append(block.getLeftFrom())
                                .append(";leftTo=").append(block.getLeftTo())
                                .append(";rightFrom=").append(block.getRightFrom())
                                .append(";rightTo=").append(block.getRightTo())
                                .append("\n");
                    }
                    return info.toString();
                }
        );

        return result;
    }

    /**
     * Builds blocks over the base view, where a modified block's left lines come directly before
     * its right lines. Each InlineDiffBlock holds a start, the start of its right part and an end.
     * Unchanged blocks fill the gaps, and null match blocks give an empty list.
     */
    @NotNull
    private static List<InlineDiffBlock> createInlineBlocks(@Nullable List<MatchBlock> sequenceBlocks, SideLines content) {
        if (sequenceBlocks == null) {
            return Collections.emptyList();
        }
        int[] basePositions = content.leftToMapped;
        int[] extraPositions = content.rightToMapped;
        int mappedLineCount = content.lineCount;
        List<InlineDiffBlock> result = new ArrayList<>();
        int lastPosition = 0;

        for (MatchBlock block : sequenceBlocks) {
            int start = block.getLeftFrom();
            int offset = block.getRightFrom();
            // The inclusive ends are clamped to each side's last line.
            int leftTo = Math.min(block.getLeftTo(), basePositions.length - 1);
            int rightTo = Math.min(block.getRightTo(), extraPositions.length - 1);
            int baseLen = (leftTo - start) + 1;
            int offsetLen = (rightTo - offset) + 1;

            // Start at first mapped node, or when it's not mapped, at next node that is mapped.
            int leftFrom = mapLineIndex(start, basePositions, mappedLineCount);
            int rightFrom = mapLineIndex(offset, extraPositions, mappedLineCount);

            int lastBase = findLastMapped(block.getLeftFrom(), leftTo, leftFrom, basePositions, content.mappedToOriginal);
            int lastOffset = findLastMapped(block.getRightFrom(), rightTo, rightFrom, extraPositions, content.mappedToOriginal);

            int fromPosition;
            int toPosition;
            int endPosition;
            BlockType type;
            if (baseLen > 0 && offsetLen > 0) {
                // For a modification, the left lines must end just before the right lines begin in
                // the base view.
                Assertions.check(leftFrom < lastOffset);
                Assertions.check(leftFrom <= lastBase && lastBase == rightFrom - 1 && rightFrom <= lastOffset);
                fromPosition = leftFrom;
                toPosition = rightFrom;
                endPosition = lastOffset + 1;
                type = BlockType.modified;
            } else if (baseLen > 0 && offsetLen == 0) {
                Assertions.check(leftFrom <= lastBase);
                Assertions.check(rightFrom > lastOffset);
                fromPosition = leftFrom;
                // A removal has no right part, so the right start equals the end.
                toPosition = endPosition = lastBase + 1;
                type = BlockType.removed;
            } else if (baseLen == 0 && offsetLen > 0) {
                Assertions.check(rightFrom <= lastOffset);
                Assertions.check(leftFrom > lastBase);
                // An addition has no left part, so the start equals the right start.
                toPosition = rightFrom;
                fromPosition = rightFrom;
                endPosition = lastOffset + 1;
                type = BlockType.added;
            } else {
                // A block that is empty on both sides can't be placed.
                throw new InvalidRangeException();
            }
            // Any gap before the block is filled with an unchanged block.
            if (fromPosition > lastPosition) {
                result.add(new InlineDiffBlock(lastPosition, lastPosition, fromPosition, BlockType.unchanged, null));
            }
            result.add(new InlineDiffBlock(fromPosition, toPosition, endPosition, type, wrapBlock(block)));
            lastPosition = endPosition;
        }
        // A trailing unchanged block runs up to the view's end.
        if (lastPosition < mappedLineCount) {
            result.add(new InlineDiffBlock(lastPosition, lastPosition, mappedLineCount, BlockType.unchanged, null));
        }

        return result;
    }

    private static int mapLineIndex(int index, int[] positions, int total) {
        // An index equal to the array length, one past the last line, maps to the view length;
        // with 10 lines, index 10 maps to total.
        return index == positions.length ? total : positions[index];
    }

    private static int findLastMapped(int firstInRange, int lastInRange, int start, int[] positions, int[] side) {
        // Returns the view index of the last row in the inclusive range, moved past the extra
        // lines that follow it. For an empty range it returns start minus one.
        Assertions.check(firstInRange <= lastInRange + 1);
        if (lastInRange < firstInRange) {
            return start - 1;
        }

        // Skip side extras for last node, moving to last non-extra.
        for (start = positions[lastInRange]; start < side.length - 1 && side[start + 1] == -1; start++) {
        }

        return start;
    }

    private static boolean isVisibleRange(SideLines line, int from, int to) {
        // Checks every index from from to to, inclusive, against visibleLines; an empty range
        // passes.
        for (int i = from; i <= to; i++) {
            if (!line.visibleLines.get(i)) {
                return false;
            }
        }
        return true;
    }

    @NotNull
    private static BlockWrapper wrapBlock(@NotNull MatchBlock block) {
        if (block == null) {
            reportNull(131);
        }
        return new BlockWrapper(block);
    }

    @NotNull
    private static List<?>[] newListArray(int size) {
        return new List[size];
    }

    private static DiffException createFailure(String flow, LineHashes content1, LineHashes content2, DiffState configuration, RuntimeException cause) {
        // The message carries only the flow name and the state; the two hash arguments are not
        // included.
        String message = "state-and-hashes2;" + flow + ";configuration=(" + configuration + ")";
        return new DiffException(message, cause);
    }

    private static void reportNull(int index) {
        boolean isResult;
        switch (index) {
            case 36, 39, 41, 88, 89, 116, 121, 130 -> isResult = true;
            default -> isResult = false;
        }
        String message;
        if (isResult) {
            message = "@NotNull method must not return null";
        } else {
            message = String.format("Argument %s for @NotNull parameter must not be null", nullParameterIndex(index));
        }
        throw isResult ? new IllegalStateException(message) : new IllegalArgumentException(message);
    }

    private static String nullParameterIndex(int index) {
        // Maps each check index to the parameter number shown in the message. Indices that are not
        // listed report "0".
        return switch (index) {
            case 1, 7, 12, 18, 24, 29, 32, 38, 46, 48, 50, 52, 57, 59, 66, 67, 69, 76, 81, 91, 94, 96, 98, 101, 104, 107, 113, 115, 118, 122 -> "1";
            case 2, 8, 13, 19, 25, 30, 33, 53, 60, 70, 77, 82, 92, 108, 120 -> "2";
            case 3, 9 -> "13";
            case 4, 10 -> "14";
            case 14, 20, 26, 34, 71, 83, 93, 124 -> "3";
            case 15, 21, 35, 54, 72, 78, 84, 102, 105, 109, 123, 125 -> "4";
            case 16, 22, 49, 51, 55, 61, 73, 79, 85, 126 -> "5";
            case 62, 74, 86, 127 -> "6";
            case 63, 87, 110, 128 -> "7";
            case 99 -> "8";
            case 64 -> "9";
            case 111, 129 -> "10";
            case 112 -> "11";
            default -> "0";
        };
    }
}
