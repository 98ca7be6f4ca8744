package talvatra;

/**
 * Progress of a long repository operation (checkout, listing), which it may also cancel.
 */
public interface ProgressListener {
    void onProgress(long handle, double fraction, ProgressInfo info);

    /** Throws to stop the operation. */
    void checkCancelled() throws CancelledException;
}
