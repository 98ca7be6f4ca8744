/*
 * Fixed set of four refresh kinds. The private constructor means code compares instances by
 * identity, and toString gives the label.
 */
package talvatra;

public final class RefreshType {
    public static final RefreshType UPDATE_MANUAL = new RefreshType("update-manual");
    public static final RefreshType UPDATE_FORCED = new RefreshType("update-forced");
    public static final RefreshType UPDATE_AUTO = new RefreshType("update-auto");
    public static final RefreshType LOAD_ONLY = new RefreshType("load-only");
    private final String label;

    private RefreshType(String label) {
        this.label = label;
    }

    public String toString() {
        return this.label;
    }
}
