/*
 * Runs the sequence library over two line lists. A media adapter exposes line counts and lines and
 * compares two lines by hash first. It is wrapped in caching and then discarding media before the
 * search. The resulting blocks are shifted and copied into RangeBlocks. Cancellation passes
 * between CancelChecker and the library's own canceller in both directions.
 */
package talvatra;

import de.regnis.q.sequence.QSequenceDifference;
import de.regnis.q.sequence.QSequenceDifferenceBlock;
import de.regnis.q.sequence.QSequenceDifferenceBlockShifter;
import de.regnis.q.sequence.core.QSequenceCanceller;
import de.regnis.q.sequence.core.QSequenceCancelledException;
import de.regnis.q.sequence.core.QSequenceException;
import de.regnis.q.sequence.media.QSequenceCachableMedia;
import de.regnis.q.sequence.media.QSequenceCachingMedia;
import de.regnis.q.sequence.media.QSequenceDiscardingMedia;
import de.regnis.q.sequence.media.QSequenceDiscardingMediaNoConfusionDectector;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the differing line runs of two texts with the sequence library; limit bounds the search
 * depth (0 = none).
 */
public final class DiffEngine {
    private final LinePair pair;
    private final CancelChecker cancel;
    /**
     * Zero or less means no limit; a positive value goes to the library's depth-bounded
     * constructor.
     */
    private final int limit;

    public DiffEngine(@NotNull LinePair pair, @NotNull LineAlgorithm algorithm, @NotNull CancelChecker cancel, int limit) {
        this.pair = pair;
        this.cancel = cancel;
        this.limit = limit;
    }

    @NotNull
    public List<MatchBlock> compute() throws CancelledException {
        final LineHashes left = pair.left();
        final LineHashes right = pair.right();
        // The library knows only its own cancel exception. A CancelledException from the checker
        // becomes QSequenceCancelledException here and turns back into CancelledException in the
        // outer catch.
        final QSequenceCanceller canceller = () -> {
            try {
                cancel.checkCancelled(0);
            } catch (CancelledException e) {
                throw new QSequenceCancelledException();
            }
        };
        final QSequenceCachableMedia media = new QSequenceCachableMedia() {
            public int getLeftLength() {
                return left.getLineCount();
            }

            public int getRightLength() {
                return right.getLineCount();
            }

            public Object getMediaLeftObject(int index) {
                return left.getLine(index);
            }

            public Object getMediaRightObject(int index) {
                return right.getLine(index);
            }

            public boolean equals(int leftIndex, int rightIndex) {
                // The hash check is a cheap early exit; equals on the lines settles collisions, so
                // lines with equal hashes but different text still count as different.
                return left.getHash(leftIndex) == right.getHash(rightIndex) && left.getLine(leftIndex).equals(right.getLine(rightIndex));
            }
        };
        try {
            final QSequenceCachingMedia caching = new QSequenceCachingMedia(media, canceller);
            // Both wrapping layers receive the canceller, so a compare can stop while lines are
            // cached or discarded as well as during the search itself.
            final QSequenceDiscardingMedia discarding = new QSequenceDiscardingMedia(caching, new QSequenceDiscardingMediaNoConfusionDectector(true), canceller);
            final List<?> blocks = limit > 0 ? new QSequenceDifference(discarding, discarding, limit).getBlocks() : new QSequenceDifference(discarding, discarding).getBlocks();
            // Shifting uses the caching media over the full line lists and changes the block list
            // in place before it is copied below.
            new QSequenceDifferenceBlockShifter(caching, caching).shiftBlocks(blocks);
            final List<MatchBlock> result = new ArrayList<>(blocks.size());
            for (Object o : blocks) {
                final QSequenceDifferenceBlock b = (QSequenceDifferenceBlock) o;
                // The library's from and to values are copied unchanged. DiffBuilder later pairs
                // min(leftTo - leftFrom, rightTo - rightFrom) + 1 lines from them.
                result.add(new RangeBlock(b.getLeftFrom(), b.getLeftTo(), b.getRightFrom(), b.getRightTo()));
            }
            return result;
        } catch (QSequenceCancelledException e) {
            throw new CancelledException(e);
        } catch (QSequenceException e) {
            // Any other library failure becomes a DiffException, with the original exception kept
            // as its cause.
            throw new DiffException("Line diff failed", e);
        }
    }
}
