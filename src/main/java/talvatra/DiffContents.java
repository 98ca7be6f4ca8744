/*
 * Immutable bundle of everything one comparison produced: the input, block lists, per-side diff,
 * index and source data, base data, fold visibility and state. All of it is fixed at construction.
 * Readers reach the public final fields directly; getInput returns the same input.
 */
package talvatra;

import java.util.List;

/**
 * Everything a compare shows for one input: layout, blocks, the shown rows of each side and of
 * the base, and which lines are folded.
 */
public final class DiffContents implements DiffContentsInfo {
    public final DiffInput input;
    public final ComparisonInfo comparison;
    public final AdjustmentResult adjustments;
    public final DiffLayout layout;
    public final SideHints hints;
    /**
     * Given by the caller; toString reports diffBlocks.size(), not this field.
     */
    public final int changeCount;
    /**
     * Typed Object, so readers must cast it to whatever the producer stored.
     */
    public final Object calculationData;
    public final List<DiffBlock> diffBlocks;
    public final List<DiffBlock> blocks;
    public final SideDiff leftDiff;
    public final SideDiff rightDiff;
    public final BaseDiff baseDiff;
    public final SideLineIndex leftIndex;
    public final SideLineIndex rightIndex;
    public final SideSource leftSource;
    public final SideSource rightSource;
    public final LineVisibility visibility;
    public final DiffState state;

    /**
     * Arguments are neither checked nor copied, and lists are kept as passed. toString later calls
     * input.getId() and diffBlocks.size(), so it needs both to be non-null.
     */
    public DiffContents(DiffInput input, ComparisonInfo comparison, AdjustmentResult adjustments, DiffLayout layout, SideHints hints, int changeCount, Object calculationData, List<DiffBlock> diffBlocks, List<DiffBlock> blocks, SideDiff leftDiff, SideDiff rightDiff, BaseDiff baseDiff, SideLineIndex leftIndex, SideLineIndex rightIndex, SideSource leftSource, SideSource rightSource, LineVisibility visibility, DiffState state) {
        this.input = input;
        this.comparison = comparison;
        this.adjustments = adjustments;
        this.layout = layout;
        this.hints = hints;
        this.changeCount = changeCount;
        this.calculationData = calculationData;
        this.diffBlocks = diffBlocks;
        this.blocks = blocks;
        this.leftDiff = leftDiff;
        this.rightDiff = rightDiff;
        this.baseDiff = baseDiff;
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
        this.leftSource = leftSource;
        this.rightSource = rightSource;
        this.visibility = visibility;
        this.state = state;
    }

    public DiffInput getInput() {
        return input;
    }

    @Override
    public String toString() {
        return "DiffContents[" + input.getId() + ", " + diffBlocks.size() + " changes]";
    }
}
