package talvatra;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Filters table rows by a typed wildcard pattern ({@code *} any text, {@code ?} one character)
 * matched against the whole name of each row.
 */
public abstract class PatternFilterBase<T> {
    private final boolean caseSensitive;

    protected PatternFilterBase(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /** The name of the row the pattern is matched against; by default its display name. */
    public String getName(@NotNull T row) {
        return displayName(row);
    }

    @NotNull
    public Predicate<String> toWildcardPredicate(@NotNull String pattern) {
        final StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("(?<=[*?])|(?=[*?])")) {
            regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
        }
        final Pattern compiled = Pattern.compile(regex.toString(), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return name -> name != null && compiled.matcher(name).matches();
    }

    /** Whether the row is shown for the pattern; an empty pattern shows all rows. */
    @SuppressWarnings("unchecked")
    public boolean accepts(@NotNull T row, @NotNull String pattern) {
        return pattern.isEmpty() || ((Predicate<String>) compilePattern(pattern)).test(getName(row));
    }

    /** The matcher of a typed pattern; by default a wildcard pattern. */
    @NotNull
    public Predicate compilePattern(@NotNull String pattern) {
        return toWildcardPredicate(pattern);
    }

    /** The row as text. */
    public String displayName(@NotNull Object row) {
        return String.valueOf(row);
    }
}
