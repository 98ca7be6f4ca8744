package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Extra blocks a listener merges into a compare; EMPTY has none.
 */
public record AdjustmentResult(@NotNull List<DiffBlock> blocks) {
    public static final AdjustmentResult EMPTY = new AdjustmentResult(List.of());

    public List<DiffBlock> getBlocks() {
        return blocks;
    }
}
