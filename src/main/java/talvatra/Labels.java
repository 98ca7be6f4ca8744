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

    public static String getAddLabel() {
        return "Add";
    }

    public static String getEditLabel() {
        return "Edit";
    }

    /** A label text (e.g. a progress text), translated. */
    public static String translate(String text) {
        return Internationalization.translate(text, WidgetType.label, null);
    }

    /** The title of a tree's name column. */
    public static String nameColumnTitle() {
        return "Name";
    }

    /** The title of a column labelling where an item was copied from. */
    public static String copySourceColumnTitle() {
        return "Copy Source";
    }

    /** text with an ellipsis, as for a text cut short. */
    public static String shorten(String text) {
        return text + ELLIPSIS;
    }
}
