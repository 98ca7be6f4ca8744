package talvatra;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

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
}
