package talvatra;

/**
 * Tells whether the target of a queued UI call is gone, so the call is skipped.
 */
@FunctionalInterface
public interface DisposableCheck {
    boolean isDisposed();
}
