package talvatra;

/**
 * Maps the lines of one side to base rows of the layout.
 */
public final class SideLineIndex {
    private final LineSide side;

    private SideLineIndex(LineSide side) {
        this.side = side;
    }

    public static SideLineIndex create(DiffLayout layout, Side side) {
        return new SideLineIndex(layout.getSide(side));
    }

    public int toBase(int line) {
        return side.getOriginalIndex(line);
    }
}
