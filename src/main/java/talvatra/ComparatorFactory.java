package talvatra;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Builds composed comparators.
 */
public final class ComparatorFactory {
    private ComparatorFactory() {
    }

    /** Items the filter accepts come first; within each group the delegate decides. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @NotNull
    public static Comparator filtered(@NotNull AbstractFilter filter, @NotNull Comparator delegate) {
        return (a, b) -> {
            final boolean acceptsA = filter.accepts(a);
            final boolean acceptsB = filter.accepts(b);
            return acceptsA != acceptsB ? (acceptsA ? -1 : 1) : delegate.compare(a, b);
        };
    }
}
