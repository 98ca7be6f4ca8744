package talvatra;

/**
 * A run of differing lines; ends are inclusive, an empty side has to = from - 1.
 */
public interface MatchBlock {
    int getLeftFrom();

    int getLeftTo();

    int getRightFrom();

    int getRightTo();

    /** The number of lines on the left (0 for a pure insertion). */
    default int getLeftSize() {
        return getLeftTo() - getLeftFrom() + 1;
    }

    default int getRightSize() {
        return getRightTo() - getRightFrom() + 1;
    }
}
