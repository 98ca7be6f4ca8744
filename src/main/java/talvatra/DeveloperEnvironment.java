package talvatra;

import java.nio.file.Path;

/**
 * The development environment: on with the {@code debug.developer} setting; it also turns on
 * the detection of undisposed SWT resources by default.
 */
public final class DeveloperEnvironment {
    public static boolean leakDetectionDefault;
    private static Path settingsRoot;

    private DeveloperEnvironment() {
    }

    public static void initialize(Path root) {
        settingsRoot = root;
        leakDetectionDefault = isEnabled();
    }

    public static boolean isEnabled() {
        return HostPlatform.isDeveloperMode();
    }

    /** A short identification of an object for log lines. */
    public static String describe(Object o) {
        return o == null ? "null" : o.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(o));
    }
}
