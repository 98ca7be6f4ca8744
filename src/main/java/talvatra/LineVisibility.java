package talvatra;

import java.util.BitSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Which base rows of a layout are shown. A read-only compare folds unchanged runs, keeping the
 * folding mode's context lines around each change; an editable one, or one that could not be
 * compared (no blocks), shows everything.
 */
public final class LineVisibility {
    private final DiffLayout layout;
    private final BitSet visible;

    private LineVisibility(DiffLayout layout, BitSet visible) {
        this.layout = layout;
        this.visible = visible;
    }

    @NotNull
    public static LineVisibility create(@NotNull DiffLayout layout, List<MatchBlock> blocks, boolean readOnly, @NotNull FoldingMode folding) {
        final LineSide base = layout.getBase();
        final int n = base.getLineCount();
        final BitSet visible = new BitSet(n);
        if (blocks == null || !readOnly) {
            visible.set(0, n);
        } else {
            for (int i = 0; i < n; i++) {
                if (base.getLeftIndex(i) < 0 || base.getRightIndex(i) < 0) {
                    visible.set(Math.max(0, i - folding.context), Math.min(n, i + folding.context + 1));
                }
            }
        }
        return new LineVisibility(layout, visible);
    }

    public boolean isVisible(int row) {
        return visible.get(row);
    }

    /**
     * Applies the action at the anchor (a left line index, or when negative a right line index).
     */
    @NotNull
    public LineVisibility apply(int anchorLeftLineIndex, int anchorRightLineIndex, @NotNull VisibilityAction action) {
        final int n = layout.getBase().getLineCount();
        final BitSet result = (BitSet) visible.clone();
        switch (action) {
            case EXPAND_ALL -> result.set(0, n);
            case EXPAND -> {
                final int row = anchorLeftLineIndex >= 0 ? layout.getSide(Side.LEFT).getOriginalIndex(anchorLeftLineIndex)
                        : layout.getSide(Side.RIGHT).getOriginalIndex(anchorRightLineIndex);
                if (!visible.get(row)) {
                    result.set(visible.previousSetBit(row) + 1, visible.nextSetBit(row) < 0 ? n : visible.nextSetBit(row));
                }
            }
        }
        return new LineVisibility(layout, result);
    }
}
