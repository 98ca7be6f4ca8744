package talvatra;

/**
 * Calls tick() on the SWT thread every interval from start() until stop(), or just once when not
 * repeating; a tick returning false also stops it. Call on the SWT thread.
 */
public abstract class BlinkTimer {
    private final int interval;
    private final boolean repeat;
    private final Runnable step = this::step;
    private boolean running;

    protected BlinkTimer(int interval, boolean repeat) {
        this.interval = interval;
        this.repeat = repeat;
    }

    public final void start() {
        if (running) return;
        running = true;
        SwtDisplay.timerExec(interval, step);
    }

    public final void stop() {
        running = false;
        // A negative delay cancels the pending run.
        SwtDisplay.timerExec(-1, step);
    }

    protected abstract boolean tick();

    private void step() {
        if (!running) return;
        if (tick() && repeat) {
            SwtDisplay.timerExec(interval, step);
        } else {
            running = false;
        }
    }
}
