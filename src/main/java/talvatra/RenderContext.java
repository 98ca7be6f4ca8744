package talvatra;

/**
 * Where a cell is drawn: the index of its column.
 */
public class RenderContext {
    private final int column;

    public RenderContext(int column) {
        this.column = column;
    }

    public int getColumn() {
        return column;
    }
}
