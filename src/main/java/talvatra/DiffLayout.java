/*
 * Builds three row views of a compare from the two sides' line hashes and the ordered differing
 * blocks. create walks the blocks once to produce base rows, each pairing a left line index with a
 * right one, or with -1 where only one side has the line, then records for every left and right
 * line which base row it landed on. The left and right views keep their own lines but point into
 * the base through those maps; getLines and getSide pick by Side.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rows of a compare: the left side, the right side and the base (both merged, see LineSide).
 */
public final class DiffLayout {
    private final LineSide left;
    private final LineSide right;
    private final LineSide base;
    private final LineHashes leftLines;
    private final LineHashes rightLines;

    private DiffLayout(LineSide left, LineSide right, LineSide base, LineHashes leftLines, LineHashes rightLines) {
        this.left = left;
        this.right = right;
        this.base = base;
        this.leftLines = leftLines;
        this.rightLines = rightLines;
    }

    @NotNull
    public static DiffLayout create(LineHashes l, LineHashes r, LineCell[][] leftCells, LineCell[][] rightCells, List<MatchBlock> blocks, List<?>[] leftInline, List<?>[] rightInline, DiffMode mode, SideHints hints) {
        final int nl = l.getLineCount();
        final int nr = r.getLineCount();
        final List<int[]> rows = new ArrayList<>();
        int li = 0;
        int ri = 0;
        // A null block list is read as no blocks, so every line is paired by index in the tail
        // loop below.
        for (MatchBlock block : blocks != null ? blocks : List.<MatchBlock>of()) {
            // Lines before a block are paired one to one until either side reaches the block
            // start; extra lines on the longer side fall into the one-sided loops. Example: one
            // block covering left 1..1 and right 1..2 on two four-line sides gives rows (0,0),
            // (1,-1), (-1,1), (-1,2), then (2,3) and (3,-1) from the tail.
            while (li < block.getLeftFrom() && ri < block.getRightFrom()) {
                rows.add(new int[] {li++, ri++});
            }
            for (; li <= block.getLeftTo(); li++) {
                rows.add(new int[] {li, -1});
            }
            for (; ri <= block.getRightTo(); ri++) {
                rows.add(new int[] {-1, ri});
            }
        }
        while (li < nl || ri < nr) {
            rows.add(new int[] {li < nl ? li++ : -1, ri < nr ? ri++ : -1});
        }
        final int n = rows.size();
        final String[] texts = new String[n];
        final int[] bl = new int[n];
        final int[] br = new int[n];
        final int[] identity = new int[n];
        final List<?>[] inline = new List<?>[n];
        final int[] leftToBase = new int[nl];
        final int[] rightToBase = new int[nr];
        for (int i = 0; i < n; i++) {
            bl[i] = rows.get(i)[0];
            br[i] = rows.get(i)[1];
            identity[i] = i;
            texts[i] = bl[i] >= 0 ? l.getLine(bl[i]) : r.getLine(br[i]);
            // Paired rows get no inline ranges; a left-only row takes the left line's ranges and a
            // right-only row the right line's.
            inline[i] = bl[i] >= 0 ? (br[i] < 0 ? leftInline[bl[i]] : null) : rightInline[br[i]];
            if (bl[i] >= 0) {
                leftToBase[bl[i]] = i;
            }
            if (br[i] >= 0) {
                rightToBase[br[i]] = i;
            }
        }
        final LineSide base = new LineSide(texts, identity, bl, br, inline, nl, nr);
        final int[] noneL = new int[nl];
        final int[] noneR = new int[nr];
        Arrays.fill(noneL, -1);
        Arrays.fill(noneR, -1);
        final LineSide left = new LineSide(l.getLines().toArray(new String[0]), leftToBase, sequence(nl), noneL, leftInline, nl, 0);
        final LineSide right = new LineSide(r.getLines().toArray(new String[0]), rightToBase, noneR, sequence(nr), rightInline, 0, nr);
        return new DiffLayout(left, right, base, l, r);
    }

    private static int[] sequence(int n) {
        final int[] result = new int[n];
        Arrays.setAll(result, i -> i);
        return result;
    }

    public List<String> getLines(@NotNull Side side) {
        return (side.isLeft() ? leftLines : rightLines).getLines();
    }

    public LineSide getSide(@NotNull Side side) {
        return side.isLeft() ? left : right;
    }

    public LineSide getBase() {
        return base;
    }
}
