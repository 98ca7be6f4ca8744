package talvatra;

/**
 * The number of state columns in the directories image strip.
 */
public final class DirectoryIconSet {
    private static final int COUNT = 5;

    private DirectoryIconSet() {
    }

    public static int getCount() {
        return COUNT;
    }
}
