package talvatra;

/**
 * The number of state columns in the repository-directories image strip.
 */
public final class RepositoryIconSet {
    private static final int COUNT = 3;

    private RepositoryIconSet() {
    }

    public static int getCount() {
        return COUNT;
    }
}
