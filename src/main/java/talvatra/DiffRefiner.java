/*
 * refine casts every change to Hunk, sorts them by old start and then new start, and, when merge
 * is set, folds each hunk into the previous one if it begins on the line right after it on both
 * sides. Separately it scans the new lines for conflict marker lines and returns both in a
 * RefinedDiff.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the changed runs of a text compare, merges runs that touch, and finds the conflict
 * markers of the new text.
 */
public final class DiffRefiner {
    private DiffRefiner() {
    }

    public static RefinedDiff refine(LineList oldLines, LineList newLines, DiffFilter filter, List<?> changes, DiffOptions options, boolean merge, CancelToken cancel) throws CancelledException {
        final List<Hunk> sorted = new ArrayList<>();
        for (Object change : changes) {
            sorted.add((Hunk) change);
        }
        sorted.sort(Comparator.comparingInt(Hunk::getOldStart).thenComparingInt(Hunk::getNewStart));
        final List<Hunk> result = new ArrayList<>();
        for (Hunk hunk : sorted) {
            CancelledException.checkCancel(cancel);
            final Hunk last = result.isEmpty() ? null : result.get(result.size() - 1);
            // Example: old 3..5/new 3..4 followed by old 6..7/new 5..5 becomes one hunk old
            // 3..7/new 3..5.
            if (merge && last != null && last.getOldEnd() + 1 == hunk.getOldStart() && last.getNewEnd() + 1 == hunk.getNewStart()) {
                result.set(result.size() - 1, new ChangeHunk(last.getOldStart(), hunk.getOldEnd(), last.getNewStart(), hunk.getNewEnd()));
            } else {
                result.add(hunk);
            }
        }
        final List<Integer> markers = new ArrayList<>();
        for (int i = 0; i < newLines.size(); i++) {
            final String line = newLines.get(i);
            // Opening and closing markers match by prefix, the separator only as the whole line.
            if (line.startsWith("<<<<<<<") || line.equals("=======") || line.startsWith(">>>>>>>")) {
                markers.add(i);
            }
        }
        return new RefinedDiff(result, new ConflictMarkers(markers));
    }
}
