package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * System values read by the UI layer: the line separator and system properties.
 */
public final class DebugOptions {
    public static final String lineSeparator = System.lineSeparator();

    private DebugOptions() {
    }

    @Nullable
    public static String getProperty(String key) {
        return System.getProperty(key);
    }
}
