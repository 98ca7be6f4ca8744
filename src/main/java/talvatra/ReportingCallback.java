/*
 * Forwards listing progress for a fixed item list with update set to false. checkCancelled does
 * nothing, so listings are never cancelled through it.
 */
package talvatra;

import java.util.List;

class ReportingCallback implements ProgressListener {
    final RefreshListener listener;
    final List items;

    ReportingCallback(RefreshListener listener, List items) {
        this.listener = listener;
        this.items = items;
    }

    public void onProgress(long handle, double progress, ProgressInfo info) {
        this.listener.onProgress(this.items, handle, false);
    }

    public void checkCancelled() {
    }
}
