/*
 * Records the options a compare was computed with, currently a single limit, and serves as its own
 * match options.
 */
package talvatra;

import java.util.Objects;

/**
 * The options a compare was computed with.
 */
public record CompareOptions(int limit) implements MatchOptions {
    /**
     * DEFAULT has a limit of 0.
     */
    public static final CompareOptions DEFAULT = new CompareOptions(0);

    public static boolean isEquivalent(CompareOptions a, CompareOptions b) {
        // Uses record equality, so two options with the same limit are equivalent; two nulls also
        // count as equivalent.
        return Objects.equals(a, b);
    }

    public MatchOptions getMatchOptions() {
        return this;
    }

    @Override
    public int getLimit() {
        return limit;
    }
}
