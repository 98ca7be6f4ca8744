/*
 * Contract for a cache that the refresh machinery tracks: its dirty and current CacheKeys, a
 * refresh callback, its authentication and its stats.
 */
package talvatra;

import java.util.Map;
import java.util.Set;

public interface RefreshableCache {
    Set getDirtyItems();

    Set getItems();

    void onRefreshed(Map timestampedItems, Map revisions);

    Authentication getAuthentication();

    CacheStats getStats();
}
