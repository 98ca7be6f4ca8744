package talvatra;

/**
 * How unchanged lines fold: DEFAULT keeps this many context lines around each change.
 */
public enum FoldingMode {
    DEFAULT(3);

    public final int context;

    FoldingMode(int context) {
        this.context = context;
    }
}
