package talvatra;

/**
 * Whether leading and trailing whitespace of lines is trimmed before comparing.
 */
public enum TrimMode {
    NONE(false), TRIM(true);

    private final boolean trim;

    TrimMode(boolean trim) {
        this.trim = trim;
    }

    public boolean isTrim() {
        return trim;
    }
}
