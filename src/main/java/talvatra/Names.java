package talvatra;

/**
 * Name comparison for lists of files and folders.
 */
public final class Names {
    private Names() {
    }

    /** Case-insensitive, names differing only in case in a fixed order. */
    public static int compareNames(String name1, String name2) {
        return Comparators.ALPHABETICAL.compare(name1, name2);
    }
}
