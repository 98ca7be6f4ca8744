package talvatra;

/**
 * How remote requests of a selection behave: the timeout in seconds and how often a failed
 * request is tried again.
 */
public record RemoteOptions(int getTimeout, int getRetries) {
    public static final RemoteOptions DEFAULT = new RemoteOptions(30, 2);
}
