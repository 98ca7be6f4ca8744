package talvatra;

import de.regnis.q.sequence.QSequenceDifferenceBlock;

/**
 * A differing run of lines as the sequence library reports it.
 */
public final class RangeBlock extends QSequenceDifferenceBlock implements MatchBlock {
    public RangeBlock(int leftFrom, int leftTo, int rightFrom, int rightTo) {
        super(leftFrom, leftTo, rightFrom, rightTo);
    }
}
