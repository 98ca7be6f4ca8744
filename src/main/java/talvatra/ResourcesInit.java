package talvatra;

/**
 * Start-up step for the shared resources, run by ResourceIcons.init before any image loads; it only
 * records that it ran, since nothing in the program reads a table of its own yet.
 */
public final class ResourcesInit {
    private static boolean initialized;

    private ResourcesInit() {
    }

    public static synchronized void init() {
        if (!initialized) {
            initialized = true;
            LoggerFactory.getLogger("resources").debug("shared resources initialized");
        }
    }
}
