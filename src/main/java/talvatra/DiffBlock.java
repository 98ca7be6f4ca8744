/*
 * Immutable pair of half-open row ranges, one for each side, together with the block's type.
 * getFrom and getTo choose the side through Side.isLeft, so callers need not branch on left and
 * right.
 */
package talvatra;

/**
 * A block of shown rows on both sides, ends exclusive.
 */
public final class DiffBlock {
    private final int leftFrom;
    private final int leftTo;
    private final int rightFrom;
    private final int rightTo;
    private final BlockType type;
    private final BlockWrapper source;

    public DiffBlock(int leftFrom, int leftTo, int rightFrom, int rightTo, BlockType type, BlockWrapper source) {
        this.leftFrom = leftFrom;
        this.leftTo = leftTo;
        this.rightFrom = rightFrom;
        this.rightTo = rightTo;
        this.type = type;
        this.source = source;
    }

    public int getLeftFrom() {
        return leftFrom;
    }

    public int getLeftTo() {
        return leftTo;
    }

    public int getRightFrom() {
        return rightFrom;
    }

    public int getRightTo() {
        return rightTo;
    }

    public BlockType getType() {
        return type;
    }

    public int getFrom(Side side) {
        return side.isLeft() ? leftFrom : rightFrom;
    }

    public int getTo(Side side) {
        return side.isLeft() ? leftTo : rightTo;
    }

    @Override
    public String toString() {
        // Example: left rows 3 to 5 and right row 3 print as type + "[3,5)[3,3)". The empty range
        // [3,3) means the block has no rows on the right.
        return type + "[" + leftFrom + "," + leftTo + ")[" + rightFrom + "," + rightTo + ")";
    }
}
