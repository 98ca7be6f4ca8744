package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The differing runs of a compare (null when the sides could not be compared) and its options.
 */
public record ComparisonInfo(@Nullable List<MatchBlock> blocks, CompareOptions options) {
    @Nullable
    public List<MatchBlock> getBlocks() {
        return blocks;
    }
}
