package talvatra;

/**
 * Where a label sits: its layout line and line count, and its shown row.
 */
public final class LabelEntry {
    public final int line;
    public final int count;
    public final int row;

    LabelEntry(int row, int line, int count) {
        this.row = row;
        this.line = line;
        this.count = count;
    }
}
