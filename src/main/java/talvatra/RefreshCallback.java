/*
 * Adapts checkout progress to RefreshListener for the owning task's items, and turns the cancel
 * check into a CancelledException.
 */
package talvatra;

class RefreshCallback implements ProgressListener {
    final RefreshListener listener;
    final CancelCheck cancelCheck;
    final CacheRefreshTask task;

    RefreshCallback(CacheRefreshTask task, RefreshListener listener, CancelCheck cancelCheck) {
        this.task = task;
        this.listener = listener;
        this.cancelCheck = cancelCheck;
    }

    /**
     * The fraction and info are dropped; only the handle is forwarded, with update set to true.
     */
    public void onProgress(long handle, double fraction, ProgressInfo info) {
        this.listener.onProgress(this.task.items, handle, true);
    }

    public void checkCancelled() throws CancelledException {
        if (this.cancelCheck.isCancelled()) {
            throw new CancelledException();
        }
    }
}
