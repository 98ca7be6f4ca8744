package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of commands and messages, by their English key.
 */
public final class Messages {
    private Messages() {
    }

    @NotNull
    public static LocalizedString get(@NotNull String key) {
        return new LocalizedString(key);
    }

    /** Title of the smart-move dialog (and its menu item). */
    @NotNull
    public static String smartMoveTitle() {
        return "Smart Move";
    }

    @NotNull
    public static String targetLabel() {
        return "Checked rows are recorded as moves of their source to the target. The filter matches target file names.";
    }

    @NotNull
    public static String similarityColumn() {
        return "Similarity";
    }

    @NotNull
    public static String sourceColumn() {
        return "Source Name";
    }

    @NotNull
    public static String lineageColumn() {
        return "Other Sources";
    }

    /** Title of the action comparing a suggested move's source and target. */
    @NotNull
    public static String actionName() {
        return "Compare";
    }
}
