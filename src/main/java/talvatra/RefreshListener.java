/*
 * Receives lifecycle events for batches of cache items during refreshes.
 */
package talvatra;

import java.util.List;

interface RefreshListener {
    void onStarted(List items);

    void onProgress(List items, Long handle, boolean update);

    void onFailed(List items, Throwable error);

    boolean isCancelled();
}
