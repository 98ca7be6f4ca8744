package talvatra;

/**
 * The cancel check of a refresh: cancelled when its listener asks to stop.
 */
final class ProgressCollector implements CancelCheck {
    private final RefreshListener listener;

    ProgressCollector(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isCancelled() {
        return listener.isCancelled();
    }
}
