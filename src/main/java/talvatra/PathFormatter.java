package talvatra;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Formats texts for use in URLs.
 */
public final class PathFormatter {
    private PathFormatter() {
    }

    /**
     * Percent-encodes the text as UTF-8 (a space becomes %20); with all false, '/' is kept so that
     * a path stays a path.
     */
    @NotNull
    public static String encode(@NotNull String text, boolean all) {
        final String encoded = URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
        return all ? encoded : encoded.replace("%2F", "/");
    }

    /** Makes control characters visible (\n, \r, \t, others as \\uXXXX), for diagnostic dumps. */
    @NotNull
    public static String escape(@NotNull String text) {
        final StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.toString();
    }

    /** A path for display: a change reference as its working-copy path, anything else as its text. */
    @NotNull
    public static String format(@Nullable Object path) {
        return path instanceof ChangeRef ref ? ref.getRepoPath().asString() : String.valueOf(path);
    }

    /** The text with every non-ASCII character (with all, every character) as \\uXXXX, to tell look-alike names apart. */
    @NotNull
    public static String toDebugString(@NotNull String text, boolean all) {
        final StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(all || c < ' ' || c > '~' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.toString();
    }
}
