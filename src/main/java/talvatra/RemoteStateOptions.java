package talvatra;

/**
 * How a remote-state refresh runs: recursive (whole subtrees) or not, and whether items still
 * lacking remote state are read once more.
 */
public final class RemoteStateOptions {
    private final boolean recursive;
    private final boolean retryEnabled;

    public RemoteStateOptions(boolean recursive, boolean retryEnabled) {
        this.recursive = recursive;
        this.retryEnabled = retryEnabled;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }
}
