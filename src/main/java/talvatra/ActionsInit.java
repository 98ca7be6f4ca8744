package talvatra;

/**
 * Start-up step for the action table, run by ResourceIcons.init before any image loads; it only
 * records that it ran, since nothing in the program reads a table of its own yet.
 */
public final class ActionsInit {
    private static boolean initialized;

    private ActionsInit() {
    }

    public static synchronized void init() {
        if (!initialized) {
            initialized = true;
            LoggerFactory.getLogger("resources").debug("action table initialized");
        }
    }
}
