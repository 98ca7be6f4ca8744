package talvatra;

/**
 * Counts running tasks; awaitZero waits until all have finished.
 */
public final class PendingCounter {
    private int count;

    public PendingCounter(int count) {
        this.count = count;
    }

    public synchronized void increment() {
        count++;
    }

    public synchronized void decrement() {
        if (--count <= 0) {
            notifyAll();
        }
    }

    /** Waits until the count is zero; an interrupt ends the wait early and stays set. */
    public synchronized void awaitZero() {
        while (count > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
