/*
 * Bundles the results of one base comparison into public final fields set once by the constructor:
 * the side lines, the inline blocks and changes, the layout and the merged blocks.
 */
package talvatra;

import java.util.List;

/**
 * The shown contents of the base (both sides merged, changes inline).
 */
public final class BaseDiff {
    public final SideLines lines;
    public final List<InlineDiffBlock> blocks;
    public final List<InlineDiffBlock> changes;
    public final DiffLayout layout;
    public final List<DiffBlock> mergedBlocks;
    public final LabelMap labels;

    public BaseDiff(SideLines lines, List<InlineDiffBlock> blocks, List<InlineDiffBlock> changes, DiffLayout layout, List<DiffBlock> mergedBlocks) {
        this.lines = lines;
        this.blocks = blocks;
        this.changes = changes;
        this.layout = layout;
        this.mergedBlocks = mergedBlocks;
        // labels is not a parameter but is read from lines, so it is whatever LabelMap the given
        // lines holds at construction.
        this.labels = lines.labels;
    }
}
