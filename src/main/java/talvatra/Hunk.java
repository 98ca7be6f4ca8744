package talvatra;

/**
 * A changed run of a text compare; ends are inclusive, an empty side has end = start - 1.
 */
public interface Hunk {
    int getOldStart();

    int getOldEnd();

    int getNewStart();

    int getNewEnd();
}
