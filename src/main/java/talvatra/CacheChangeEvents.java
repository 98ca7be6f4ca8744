package talvatra;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The refresh preferences (delay of the automatic refresh in seconds, whether refreshes may
 * prompt for logins); listeners hear of each change.
 */
public final class CacheChangeEvents {
    private final List<Consumer<CacheChangeEvents>> listeners = new CopyOnWriteArrayList<>();
    private volatile int delay;
    private volatile boolean interactive;

    public CacheChangeEvents(int delay, boolean interactive) {
        this.delay = delay;
        this.interactive = interactive;
    }

    public int getDelay() {
        return delay;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setDelay(int delay) {
        this.delay = delay;
        for (Consumer<CacheChangeEvents> listener : listeners) {
            listener.accept(this);
        }
    }

    public void addListener(Consumer<CacheChangeEvents> listener) {
        listeners.add(listener);
    }
}
