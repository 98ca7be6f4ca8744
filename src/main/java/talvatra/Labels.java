package talvatra;

/**
 * Shared UI label parts.
 */
public final class Labels {
    /** Ends labels of commands that ask for more input before they act. */
    public static final String ELLIPSIS = "\u2026";

    private Labels() {
    }

    /** The text of a menu item or window title for the given key, translated. */
    public static String toMenuLabel(String key) {
        return Internationalization.translate(key, WidgetType.menuItem, null);
    }

    /** A label text (e.g. a progress text), translated. */
    public static String translate(String text) {
        return Internationalization.translate(text, WidgetType.label, null);
    }
}
