/*
 * Static helpers that copy a collection into a new sorted list, by a comparator or by natural
 * order, and fetch a list's last element.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Collection helpers.
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static <T> List<T> sorted(Collection<? extends T> items, Comparator<? super T> comparator) {
        final List<T> list = new ArrayList<>(items);
        list.sort(comparator);
        return list;
    }

    public static <T> T last(List<T> list) {
        // Throws IndexOutOfBoundsException on an empty list, since the index is then -1.
        return list.get(list.size() - 1);
    }

    /** The items in their natural order. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> toSortedList(Collection<? extends T> items) {
        final List<T> result = new java.util.ArrayList<>(items);
        // The cast is unchecked: an item that isn't Comparable throws ClassCastException during
        // the sort.
        result.sort((a, b) -> ((Comparable<T>) a).compareTo(b));
        return result;
    }
}
