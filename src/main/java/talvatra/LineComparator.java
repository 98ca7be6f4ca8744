package talvatra;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the changed runs of a text compare: lines are compared after the whitespace mode and
 * trimming are applied (line diff of the sequence library, as in {@link DiffEngine}).
 */
public final class LineComparator {
    private final LinePairs lines;
    private final WhitespaceMode whitespace;
    private final CancelToken cancel;
    private final boolean trim;

    public LineComparator(LinePairs lines, WhitespaceMode whitespace, CancelToken cancel, boolean trim) {
        this.lines = lines;
        this.whitespace = whitespace;
        this.cancel = cancel;
        this.trim = trim;
    }

    public List<Hunk> compare() throws CancelledException {
        final CancelChecker checker = progress -> CancelledException.checkCancel(cancel);
        final List<Hunk> result = new ArrayList<>();
        for (MatchBlock block : new DiffEngine(new LinePair(normalize(lines.oldLines()), normalize(lines.newLines())), LineAlgorithm.DEFAULT, checker, 0).compute()) {
            result.add(new ChangeHunk(block.getLeftFrom(), block.getLeftTo(), block.getRightFrom(), block.getRightTo()));
        }
        return result;
    }

    private LineHashes normalize(LineList list) {
        final List<String> result = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            final String line = whitespace.normalize(list.get(i));
            result.add(trim ? line.strip() : line);
        }
        return LineHashes.create(result);
    }
}
