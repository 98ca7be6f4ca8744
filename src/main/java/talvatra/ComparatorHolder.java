package talvatra;

import java.util.Comparator;

/**
 * Shared comparators.
 */
public final class ComparatorHolder {
    /**
     * Frames by their key (window kind), ties broken by creation order, so two windows of one kind
     * stay two elements of an {@link OrderedSet}.
     */
    public static final Comparator<Object> frameByName = Comparator
        .comparing((Object o) -> ((Frame) o).getKey())
        .thenComparingInt(o -> ((Frame) o).getSerial());

    private ComparatorHolder() {
    }
}
