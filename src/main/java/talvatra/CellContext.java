package talvatra;

/**
 * The context of one cell of a {@link TreeControl}.
 */
public final class CellContext extends RenderContext {
    public CellContext(int column) {
        super(column);
    }
}
