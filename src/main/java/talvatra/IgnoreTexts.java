/*
 * Fixed English strings for the Ignore command's dialogs. The plural flag chooses between singular
 * and plural wording. The pattern description lists the global ignore patterns read from the given
 * settings.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the Ignore command.
 */
public final class IgnoreTexts {
    private IgnoreTexts() {
    }

    public static String getTitle() {
        return "Ignore";
    }

    public static String getQuestion(boolean plural) {
        return plural ? "Do you want to ignore the selected items?" : "Do you want to ignore the selected item?";
    }

    public static String getDirectoryWarning(boolean plural) {
        // Only "directories" or "a directory" depends on the flag; the sentence that follows
        // matches getDirectoryDescription.
        return "The selection contains " + (plural ? "directories" : "a directory")
               + ". A versioned directory stays versioned; ignoring only takes effect once it is removed from version control.";
    }

    /** Names the global ignore patterns, which apply in every working copy anyway. */
    public static String getPatternDescription(@NotNull GlobalSettings settings) {
        // The global patterns are joined with single spaces; with none, the parentheses stay
        // empty.
        return "The items are ignored by their names in the svn:ignore property of their directory. Items matching the global ignore patterns ("
               + String.join(" ", settings.getGlobalIgnores()) + ") are ignored in every working copy.";
    }

    public static String getIgnoreButtonLabel() {
        return "Ignore";
    }

    public static String getDirectoryQuestion() {
        return "Do you want to ignore directories?";
    }

    public static String getDirectoryDescription() {
        return "A versioned directory stays versioned; ignoring only takes effect once it is removed from version control.";
    }
}
