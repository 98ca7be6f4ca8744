/*
 * Unchecked exception that ends a cancelled computation; checkCancel throws it as soon as the
 * given CancelCheck reports cancellation, and returns otherwise.
 */
package talvatra;

/**
 * Thrown when a computation was cancelled.
 */
public class CancelledException extends RuntimeException {
    public CancelledException() {
    }

    public CancelledException(Throwable cause) {
        super(cause);
    }

    public static void checkCancel(CancelCheck check) throws CancelledException {
        if (check.isCancelled()) {
            throw new CancelledException();
        }
    }
}
