package talvatra;

/**
 * A run of differing lines; ends are inclusive, an empty side has to = from - 1.
 */
public interface MatchBlock {
    int getLeftFrom();

    int getLeftTo();

    int getRightFrom();

    int getRightTo();
}
