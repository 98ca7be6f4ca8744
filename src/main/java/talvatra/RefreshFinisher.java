package talvatra;

/**
 * Ends a remote-state refresh: records how it went in the log.
 */
public final class RefreshFinisher {
    private RefreshFinisher() {
    }

    public static void finish(boolean applied, RemoteStateOptions options) {
        RefreshAction.LOG.info("remote state refreshed (" + (options.isRecursive() ? "recursive" : "immediates")
                + (options.isRetryEnabled() ? ", retry " + (applied ? "completed it" : "left items without remote state") : "") + ")");
    }
}
