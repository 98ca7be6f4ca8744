/*
 * Runs DiffModel.computeDiff on two SideSnapshots with no diff mode and default options. Each
 * MatchBlock is a pair of inclusive zero-based line ranges, and a "to" one below its "from" marks
 * an empty side. The inline changes are start and end-exclusive character offsets, keyed by line
 * index. A MISSING side gives one block over the whole other side, and an INVALID side gives null
 * instead of a result.
 */
package talvatra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miratra.q.io.LineEndings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules of the line diff: one block per differing run, the inline range of a changed line, empty and missing sides. */
class DiffRulesTest {
    @Test
    void changedRemovedAndAddedLinesGiveOneBlockEachWithInlineRanges() throws Exception {
        List<String> left = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            left.add("line " + i + "\n");
        }
        List<String> right = new ArrayList<>(left);
        right.set(1, "line 2 changed\n");
        right.remove(4);
        right.add(7, "new\n");
        DiffResult result = DiffModel.computeDiff(side(SideStatus.VALID, left), side(SideStatus.VALID, right), DiffMode.None, DiffMode.None, CompareOptions.DEFAULT, progress -> { });

        List<String> blocks = result.getBlocks().stream()
            .map(b -> b.getLeftFrom() + ".." + b.getLeftTo() + "/" + b.getRightFrom() + ".." + b.getRightTo()).toList();
        assertEquals(List.of("1..1/1..1", "4..4/4..3", "8..7/7..7"), blocks);
        Map<Integer, List<?>> leftRanges = new HashMap<>();
        Map<Integer, List<?>> rightRanges = new HashMap<>();
        result.getInlineChanges().fill(leftRanges::put, rightRanges::put, left.size(), right.size());
        assertArrayEquals(new int[] {6, 6}, (int[]) leftRanges.get(1).get(0), "nothing removed inside line 2");
        assertArrayEquals(new int[] {6, 14}, (int[]) rightRanges.get(1).get(0), "\" changed\" added to it");
    }

    @Test
    void emptySidesGiveNoBlocksAndAMissingSideOneBlockOverAll() throws Exception {
        assertEquals(List.of(), DiffModel.computeDiff(side(SideStatus.VALID, List.of()), side(SideStatus.VALID, List.of()), DiffMode.None, DiffMode.None,
                CompareOptions.DEFAULT, progress -> { }).getBlocks());
        MatchBlock all = DiffModel.computeDiff(side(SideStatus.MISSING, List.of()), side(SideStatus.VALID, List.of("a\n", "b\n", "c\n")), DiffMode.None,
                DiffMode.None, CompareOptions.DEFAULT, progress -> { }).getBlocks().getFirst();
        // The empty left range 0..-1 faces all three right lines, 0..2.
        assertEquals("0..-1/0..2", all.getLeftFrom() + ".." + all.getLeftTo() + "/" + all.getRightFrom() + ".." + all.getRightTo());
        assertNull(DiffModel.computeDiff(side(SideStatus.INVALID, List.of()), side(SideStatus.VALID, List.of("a\n")), DiffMode.None, DiffMode.None,
                CompareOptions.DEFAULT, progress -> { }), "an unreadable side is not compared");
    }

    /**
     * Only the status and the lines vary between sides; the two flags stay false and the line
     * endings stay default.
     */
    private static SideSnapshot side(SideStatus status, List<String> lines) {
        return new SideSnapshot(lines, false, false, status, LineEndings.DEFAULT);
    }
}
