package talvatra;

/**
 * The number of state columns in the treelog-directories and treelog-files image strip.
 */
public final class TreelogIconSet {
    private static final int COUNT = 5;

    private TreelogIconSet() {
    }

    public static int getCount() {
        return COUNT;
    }
}
