package talvatra;

/**
 * Shared UI label parts.
 */
public final class Labels {
    /** Ends labels of commands that ask for more input before they act. */
    public static final String ELLIPSIS = "\u2026";

    private Labels() {
    }
}
