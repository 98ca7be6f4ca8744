package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * How lines are normalized before they are compared as tokens: trimmed, inner whitespace
 * collapsed, case folded, line-ending characters dropped.
 */
public final class WordOptions {
    private final boolean trim;
    private final boolean collapseWhitespace;
    private final boolean ignoreCase;
    private final boolean ignoreEol;

    public WordOptions(boolean trim, boolean collapseWhitespace, boolean ignoreCase, boolean ignoreEol) {
        this.trim = trim;
        this.collapseWhitespace = collapseWhitespace;
        this.ignoreCase = ignoreCase;
        this.ignoreEol = ignoreEol;
    }

    public @NotNull String normalize(@NotNull String line) {
        String result = ignoreEol ? line.replace("\r", "").replace("\n", "") : line;
        result = collapseWhitespace ? result.replaceAll("\\s+", " ") : result;
        result = trim ? result.trim() : result;
        return ignoreCase ? result.toLowerCase(java.util.Locale.ROOT) : result;
    }
}
