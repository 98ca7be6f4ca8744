/*
 * Pairs one cache with the items to refresh for it, turning each CacheKey into a CacheItem that
 * holds its target and revision.
 */
package talvatra;

import java.util.HashSet;
import java.util.Set;

final class CacheGroup {
    private final RefreshableCache cache;
    private final Set items;

    CacheGroup(RefreshableCache cache, Set keys) {
        this.cache = cache;
        this.items = new HashSet();

        for (Object key : keys) {
            CacheKey k = (CacheKey) key;
            this.items.add(new CacheItem(k.getItem(), k.getRevision()));
        }
    }

    public RefreshableCache getCache() {
        return this.cache;
    }

    /**
     * Returns the live set held by this group, not a copy.
     */
    public Set getItems() {
        return this.items;
    }
}
