package talvatra;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * A set kept sorted by the given comparator; elements the comparator calls equal count once.
 */
public final class OrderedSet<T> extends TreeSet<T> {
    public OrderedSet(Comparator<? super T> comparator) {
        super(comparator);
    }
}
