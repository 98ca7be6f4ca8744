package talvatra;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An editable list of table entries that tells its listeners when entries were removed or added.
 */
public final class EntryList<T> extends ArrayList<T> {
    private final List<Runnable> listeners = new ArrayList<>();

    public EntryList(@NotNull Collection<? extends T> entries) {
        super(entries);
    }

    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    @Override
    public boolean removeAll(@NotNull Collection<?> entries) {
        final boolean changed = super.removeAll(entries);
        listeners.forEach(Runnable::run);
        return changed;
    }

    @Override
    public boolean addAll(@NotNull Collection<? extends T> entries) {
        final boolean changed = super.addAll(entries);
        listeners.forEach(Runnable::run);
        return changed;
    }

    /** Tells the listeners that entries changed in place. */
    public void fireChanged() {
        listeners.forEach(Runnable::run);
    }

    @Override
    public boolean add(T entry) {
        super.add(entry);
        listeners.forEach(Runnable::run);
        return true;
    }
}
