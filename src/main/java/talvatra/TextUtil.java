package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Line separator helpers for lines that keep their separator.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /** The line's trailing separator, or "". */
    @NotNull
    public static String getLineSeparator(@NotNull String line) {
        return line.endsWith("\r\n") ? "\r\n" : line.endsWith("\n") ? "\n" : line.endsWith("\r") ? "\r" : "";
    }

    @NotNull
    public static String stripSeparator(@NotNull String line) {
        return line.substring(0, line.length() - getLineSeparator(line).length());
    }
}
