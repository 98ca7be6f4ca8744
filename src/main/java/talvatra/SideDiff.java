/*
 * Bundles what is shown for one side of a compare into public final fields, each set once in the
 * constructor. The labels are not passed in but taken from the given lines, so they always equal
 * lines.labels.
 */
package talvatra;

import java.util.List;

/**
 * The shown contents of one side: rows, blocks by row, and whether it can be edited.
 */
public final class SideDiff {
    public final SideLines lines;
    /**
     * Blocks keyed by row number; one row can map to several blocks.
     */
    public final MultiMap<Integer, DiffBlock> lineBlocks;
    public final boolean editable;
    public final Side side;
    public final List<DiffBlock> blocks;
    public final DiffLayout layout;
    public final List<DiffBlock> mergedBlocks;
    public final LabelMap labels;

    public SideDiff(SideLines lines, MultiMap<Integer, DiffBlock> lineBlocks, boolean editable, Side side, List<DiffBlock> blocks, DiffLayout layout, List<DiffBlock> mergedBlocks) {
        this.lines = lines;
        this.lineBlocks = lineBlocks;
        this.editable = editable;
        this.side = side;
        this.blocks = blocks;
        this.layout = layout;
        this.mergedBlocks = mergedBlocks;
        this.labels = lines.labels;
    }
}
