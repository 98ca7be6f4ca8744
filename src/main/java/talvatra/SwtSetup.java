package talvatra;

/**
 * Switches of the SWT layer: whether UI-thread use is checked and whether the display has one
 * owning thread.
 */
public final class SwtSetup {
    private static volatile boolean threadChecks;
    private static volatile boolean displayOwner;

    private SwtSetup() {
    }

    public static void enableSwtThreadChecks(boolean enable) {
        threadChecks = enable;
    }

    public static void enableDisplayOwner(boolean enable) {
        displayOwner = enable;
    }

    public static boolean isSwtThreadChecks() {
        return threadChecks;
    }

    public static boolean isDisplayOwner() {
        return displayOwner;
    }
}
