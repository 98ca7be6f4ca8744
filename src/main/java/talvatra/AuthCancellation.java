package talvatra;

/**
 * Set when the user cancelled a login prompt, so that later automatic refreshes do not ask again.
 */
public final class AuthCancellation {
    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
