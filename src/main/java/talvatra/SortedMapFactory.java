/*
 * Each get returns a new, empty TreeSet ordered by the given comparator, so values that the
 * comparator counts as equal are kept once.
 */
package talvatra;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

/**
 * Makes the sorted value sets of a MultiMap.
 */
public final class SortedMapFactory<T> implements Supplier<Set<T>> {
    private final Comparator<? super T> order;

    public SortedMapFactory(Comparator<? super T> order) {
        this.order = order;
    }

    @Override
    public Set<T> get() {
        return new TreeSet<>(order);
    }
}
