package talvatra;

/**
 * The number of state columns in the files image strip.
 */
public final class FileIconSet {
    private static final int COUNT = 5;

    private FileIconSet() {
    }

    public static int getCount() {
        return COUNT;
    }
}
