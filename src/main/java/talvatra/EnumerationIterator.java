/*
 * Adapts an Enumeration to Iterator by forwarding hasNext to hasMoreElements and next to
 * nextElement; remove keeps Iterator's default, which throws UnsupportedOperationException.
 */
package talvatra;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An {@link Iterator} over an {@link Enumeration}.
 */
public final class EnumerationIterator<T> implements Iterator<T> {
    private final Enumeration<? extends T> enumeration;

    public EnumerationIterator(Enumeration<? extends T> enumeration) {
        this.enumeration = enumeration;
    }

    @Override
    public boolean hasNext() {
        return enumeration.hasMoreElements();
    }

    @Override
    public T next() {
        return enumeration.nextElement();
    }
}
