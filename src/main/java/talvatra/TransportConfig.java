package talvatra;

/**
 * How the program talks HTTP to its servers: the user agent and the timeouts.
 */
public final class TransportConfig {
    private final String userAgent;
    private final int timeoutMillis;

    public TransportConfig(String userAgent, int timeoutMillis) {
        this.userAgent = userAgent;
        this.timeoutMillis = timeoutMillis;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }
}
