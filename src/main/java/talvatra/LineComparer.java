package talvatra;

/**
 * Splits each line into the cells it is shown in; in mode None a line is one cell (its text).
 */
public final class LineComparer {
    private LineComparer() {
    }

    public static LineCell[][] computeCells(LineHashes lines, DiffMode mode) {
        final LineCell[][] cells = new LineCell[lines.getLineCount()][];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new LineCell[] {new LineCell(0, TextUtil.stripSeparator(lines.getLine(i)).length())};
        }
        return cells;
    }
}
