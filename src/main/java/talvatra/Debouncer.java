/*
 * Debounces an action: each trigger cancels the pending run and schedules a new one delayMillis
 * later, so only the last trigger in a burst runs the action.
 */
package talvatra;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs an action once, a delay after the last trigger; triggers within the delay are merged.
 */
public final class Debouncer {
    /**
     * One daemon thread serves every Debouncer, so actions run one at a time and a slow action
     * delays all others; the daemon flag keeps it from holding the JVM open.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread thread = new Thread(r, "debouncer");
        thread.setDaemon(true);
        return thread;
    });

    private final Runnable action;
    private long delayMillis;
    private ScheduledFuture<?> pending;

    private Debouncer(long delayMillis, Runnable action) {
        this.delayMillis = delayMillis;
        this.action = action;
    }

    public static Debouncer create(long delayMillis, Runnable action) {
        return new Debouncer(delayMillis, action);
    }

    /** One-second delay until setDelay changes it. */
    public static Debouncer create(Runnable action) {
        return new Debouncer(1000, action);
    }

    public synchronized void trigger() {
        if (pending != null) {
            // cancel(false) never interrupts an action already running. With a 1000 ms delay,
            // triggers at 0 ms and 600 ms run the action once, at about 1600 ms.
            pending.cancel(false);
        }
        pending = scheduler.schedule(this::fire, delayMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized void cancel() {
        // An action already running is not stopped.
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }

    /** Applies from the next trigger on. */
    public synchronized void setDelay(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    private void fire() {
        synchronized (this) {
            // Clearing pending before the action runs lets a trigger during the run schedule a
            // fresh run instead of cancelling a finished future; the action runs outside the lock,
            // so trigger and cancel never wait on it.
            pending = null;
        }
        try {
            action.run();
        } catch (RuntimeException e) {
            // The exception is logged here because nothing keeps this run's future to report it.
            LoggerFactory.getLogger("debouncer").error("Debounced action failed", e);
        }
    }
}
