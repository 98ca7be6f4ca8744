package talvatra;

/**
 * Start-up step for the icon table, run by ResourceIcons.init before any image loads; it only
 * records that it ran, since nothing in the program reads a table of its own yet.
 */
public final class IconsInit {
    private static boolean initialized;

    private IconsInit() {
    }

    public static synchronized void init() {
        if (!initialized) {
            initialized = true;
            LoggerFactory.getLogger("resources").debug("icon table initialized");
        }
    }
}
