package talvatra;

import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The refresh state of a cache as last handed on by the {@link TransactionQueue}: the URLs being
 * refreshed and the last error per URL (null when it went fine). busy asks running refreshes to stop.
 */
public final class CacheStats {
    private final Consumer<CacheStats> listener;
    private volatile Map pending = Collections.emptyMap();
    private volatile Map errors = Collections.emptyMap();
    private volatile boolean busy;

    /** listener hears of each new state, on the refresh's thread. */
    public CacheStats(Consumer<CacheStats> listener) {
        this.listener = listener;
    }

    public void applyState(Map pending, Map errors) {
        this.pending = pending;
        this.errors = errors;
        listener.accept(this);
    }

    public Map getPending() {
        return pending;
    }

    public Map getErrors() {
        return errors;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
