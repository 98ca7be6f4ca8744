package talvatra;

/**
 * Start-up step for the default values, run by ResourceIcons.init before any image loads; it only
 * records that it ran, since nothing in the program reads a table of its own yet.
 */
public final class DefaultsInit {
    private static boolean initialized;

    private DefaultsInit() {
    }

    public static synchronized void init() {
        if (!initialized) {
            initialized = true;
            LoggerFactory.getLogger("resources").debug("default values initialized");
        }
    }
}
