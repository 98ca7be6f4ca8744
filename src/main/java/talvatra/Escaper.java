package talvatra;

/**
 * Escapes text the way .po strings need it: backslash, line breaks and tabs, plus double quotes
 * when the result goes between quotes.
 */
public final class Escaper {
    private Escaper() {
    }

    public static String escape(String text, boolean quoted) {
        final StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '"' -> sb.append(quoted ? "\\\"" : "\"");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }
}
