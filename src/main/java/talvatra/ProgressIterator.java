package talvatra;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Iterates a collection and reports each step to the progress (done of size); as a progress
 * itself it reports the work on the current item as a part of its step.
 */
public final class ProgressIterator<T> implements Iterator<T>, Repository {
    private final Iterator<T> items;
    private final int size;
    private final Repository progress;
    private int done;

    public ProgressIterator(@NotNull Collection<T> items, @NotNull Repository progress) {
        this.items = items.iterator();
        this.size = items.size();
        this.progress = progress;
    }

    @Override
    public boolean hasNext() {
        return items.hasNext();
    }

    @Override
    public T next() {
        final T next = items.next();
        progress.report(done++, size);
        return next;
    }

    @Override
    public void report(int subDone, int subTotal) {
        final int total = Math.max(1, subTotal);
        progress.report(Math.max(0, done - 1) * total + Math.min(subDone, total), size * total);
    }
}
