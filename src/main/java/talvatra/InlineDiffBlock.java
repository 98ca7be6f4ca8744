package talvatra;

/**
 * A block of base rows: removed lines [from, to), then added lines [to, end).
 */
public record InlineDiffBlock(int from, int to, int end, BlockType type, BlockWrapper source) {
    public BlockType getType() {
        return type;
    }
}
