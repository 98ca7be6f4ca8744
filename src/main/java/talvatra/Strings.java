package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * String helpers used throughout the program.
 */
public final class Strings {
    private Strings() {
    }

    public static boolean isEmpty(@Nullable String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(@Nullable String s) {
        return s == null || s.isBlank();
    }

    public static String nullToEmpty(@Nullable String s) {
        return s == null ? "" : s;
    }

    public static String replace(String s, String from, String to) {
        return s.replace(from, to);
    }

    /** At most max characters of s, starting at from. */
    public static String truncate(String s, int from, int max) {
        return s.substring(from, Math.min(s.length(), from + max));
    }

    /** s without one pair of surrounding quote characters. */
    public static String unquote(String s, char quote) {
        if (s.length() >= 2 && s.charAt(0) == quote && s.charAt(s.length() - 1) == quote) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** The parts of s between the separators; empty parts only if keepEmpty. */
    public static List<String> split(String s, String separator, boolean keepEmpty) {
        final List<String> parts = new ArrayList<>();
        int start = 0;
        while (true) {
            final int end = s.indexOf(separator, start);
            final String part = end < 0 ? s.substring(start) : s.substring(start, end);
            if (keepEmpty || !part.isEmpty()) {
                parts.add(part);
            }
            if (end < 0) {
                return parts;
            }
            start = end + separator.length();
        }
    }

    /** The value in hexadecimal, left-padded with zeros to digits characters. */
    public static String toHex(int value, int digits) {
        final String hex = Integer.toHexString(value);
        return hex.length() >= digits ? hex : "0".repeat(digits - hex.length()) + hex;
    }

    public static String trimWhitespace(String s) {
        return s.strip();
    }

    public static String concat(String... parts) {
        return String.join("", parts);
    }

    /** s stripped, with each run of whitespace turned into one space. */
    public static String normalize(String s) {
        return s.strip().replaceAll("\\s+", " ");
    }

    /** The value as shown to the user: its text with %-escapes (as in URLs) decoded; "" for null. */
    public static String toDisplayString(@Nullable Object value) {
        final String text = value == null ? "" : value.toString();
        try {
            return java.net.URLDecoder.decode(text.replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
