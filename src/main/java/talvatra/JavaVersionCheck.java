package talvatra;

/**
 * Compares the running Java version with a required one.
 */
public final class JavaVersionCheck {
    private JavaVersionCheck() {
    }

    public static boolean isAtLeast(String required) {
        return Runtime.version().compareToIgnoreOptional(Runtime.Version.parse(required)) >= 0;
    }
}
