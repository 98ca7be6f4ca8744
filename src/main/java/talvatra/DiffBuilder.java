package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the differing runs into a DiffResult; the lines of a modified run are paired in order and
 * each pair gets the range [start, end) that differs between them (after a common prefix and
 * suffix, line separators left out).
 */
public final class DiffBuilder {
    private DiffBuilder() {
    }

    @NotNull
    public static DiffResult build(LineHashes left, LineHashes right, DiffMode leftMode, DiffMode rightMode, List<MatchBlock> blocks, CompareOptions options, boolean inline, CancelChecker cancel) throws CancelledException {
        if (!inline) {
            return new DiffResult(blocks, null);
        }
        final List<int[]> pairs = new ArrayList<>();
        for (MatchBlock block : blocks) {
            cancel.checkCancelled(0);
            final int n = Math.min(block.getLeftTo() - block.getLeftFrom(), block.getRightTo() - block.getRightFrom()) + 1;
            for (int i = 0; i < n; i++) {
                final int l = block.getLeftFrom() + i;
                final int r = block.getRightFrom() + i;
                final String a = TextUtil.stripSeparator(left.getLine(l));
                final String b = TextUtil.stripSeparator(right.getLine(r));
                int start = 0;
                while (start < a.length() && start < b.length() && a.charAt(start) == b.charAt(start)) {
                    start++;
                }
                int end = 0;
                while (end < a.length() - start && end < b.length() - start && a.charAt(a.length() - 1 - end) == b.charAt(b.length() - 1 - end)) {
                    end++;
                }
                pairs.add(new int[] {l, r, start, a.length() - end, b.length() - end});
            }
        }
        final ListFiller filler = (leftSink, rightSink, leftLength, rightLength) -> {
            for (int[] p : pairs) {
                leftSink.accept(p[0], List.of(new int[] {p[2], p[3]}));
                rightSink.accept(p[1], List.of(new int[] {p[2], p[4]}));
            }
        };
        return new DiffResult(blocks, filler);
    }
}
