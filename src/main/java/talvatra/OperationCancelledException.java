package talvatra;

/**
 * Thrown when a background operation was cancelled by the user.
 */
public class OperationCancelledException extends Exception {
    public OperationCancelledException() {
    }

    public OperationCancelledException(Throwable cause) {
        super(cause);
    }

    public static void checkCancelled(CancelCheck check) throws OperationCancelledException {
        if (check.isCancelled()) {
            throw new OperationCancelledException();
        }
    }
}
