/*
 * Drives the update registry, transaction queue and refresh manager against a file URL with no
 * repository behind it. The registry test fills two sources, TRUNK and BRANCH, and checks the sort
 * order, the latest timestamp and the multiple-sources flag. The queue and refresh tests read the
 * CacheStats callback: each call stores a snapshot of the pending and error maps, and getLast() is
 * the newest. A boolean array lets the refresh test switch the manager to offline between calls.
 */
package talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The ordering and bookkeeping of the Transactions registry, queue and refresh types. */
class TransactionRulesTest {
    private static final String ROOT = "file:///nowhere/repo";
    private static final RepositoryTarget TRUNK = new RepositoryTarget(RepositoryUrl.of(ROOT + "/trunk", ROOT));
    private static final RepositoryTarget BRANCH = new RepositoryTarget(RepositoryUrl.of(ROOT + "/branches/x", ROOT));

    @Test
    void registryOrdersByPrioritySourceAndTime() {
        UpdateRegistry registry = new UpdateRegistry();
        registry.putUpdates(TRUNK, List.of(raw(1, 1000, "/trunk/a"), raw(2, 3000, "/branches/x/b"), raw(5, 5000, "/trunk/z")), RepositoryUrl.parse(ROOT), null);
        registry.putUpdates(BRANCH, List.of(raw(3, 2000, "/branches/x/c"), raw(4, 4000, "/tags/t")), RepositoryUrl.parse(ROOT), null);
        // entries touching their source first, then by source, then newest first
        assertEquals(List.of("r3", "r5", "r1", "r4", "r2"), labels(registry.getSortedUpdates()));
        // TRUNK's newest entry is r5, at 5000.
        assertEquals(5000, registry.getLatestTimestamp(TRUNK));
        assertTrue(registry.hasMultipleSourcesFlag());

        registry.removeSource(TRUNK);
        assertEquals(List.of("r3", "r4"), labels(registry.getSortedUpdates()));
        // TRUNK returns with no entries, so only BRANCH has any.
        registry.putUpdates(TRUNK, List.of(), RepositoryUrl.parse(ROOT), null);
        assertFalse(registry.hasMultipleSourcesFlag(), "a source without entries does not count");
    }

    @Test
    void queueKeepsPendingAndErrorsPerUrl() {
        List<Map[]> states = new ArrayList<>();
        CacheStats stats = new CacheStats(s -> states.add(new Map[] {s.getPending(), s.getErrors()}));
        RefreshManager manager = manager(new boolean[1]);
        manager.addCache(cache(stats), false);
        TransactionQueue queue = new TransactionQueue(manager);
        List<CacheItem> items = List.of(new CacheItem(TRUNK, ItemRevision.HEAD));
        RuntimeException error = new RuntimeException("unreachable");

        // The first failure leaves an error, so the start after it can be seen clearing that
        // error.
        queue.onFailed(items, error);
        queue.onStarted(items);
        assertEquals(new PendingState(null, false), states.getLast()[0].get(TRUNK.getUrl()));
        assertNull(states.getLast()[1].get(TRUNK.getUrl()), "a start clears the last error");
        // A progress of 6 with the flag true becomes PendingState(6, true).
        queue.onProgress(items, 6L, true);
        assertEquals(new PendingState(6L, true), states.getLast()[0].get(TRUNK.getUrl()));
        // The failure removes the URL from pending and stores the exception as its error.
        queue.onFailed(items, error);
        assertTrue(states.getLast()[0].isEmpty());
        assertEquals(error, states.getLast()[1].get(TRUNK.getUrl()));

        assertFalse(queue.isCancelled());
        // isCancelled follows the busy flag of the cache's stats.
        stats.setBusy(true);
        assertTrue(queue.isCancelled(), "a cache asking to stop cancels the refresh");
    }

    @Test
    void updatesContactTheRepositoryButOfflineRefreshesOnlyLoad() {
        List<Map[]> states = new ArrayList<>();
        CacheStats stats = new CacheStats(s -> states.add(new Map[] {s.getPending(), s.getErrors()}));
        boolean[] offline = {false};
        RefreshManager manager = manager(offline);
        RefreshableCache cache = cache(stats);
        manager.addCache(cache, false);

        // The manager runs tasks on the calling thread, so every state change has been recorded
        // when refreshAll returns.
        manager.refreshAll(cache, RefreshType.UPDATE_MANUAL, false);
        assertTrue(states.stream().anyMatch(s -> s[0].get(TRUNK.getUrl()) instanceof PendingState p && p.update()));
        assertNotNull(states.getLast()[1].get(TRUNK.getUrl()), "the unreachable repository's error");

        // From here the manager's offline supplier returns true.
        offline[0] = true;
        states.clear();
        manager.refreshAll(cache, RefreshType.UPDATE_FORCED, true);
        assertFalse(states.stream().anyMatch(s -> s[0].get(TRUNK.getUrl()) instanceof PendingState p && p.update()));
        assertNull(states.getLast()[1].get(TRUNK.getUrl()), "loading what was fetched cannot fail");
    }

    /** A manager running everything on the calling thread, its automatic refresh an hour away. */
    private static RefreshManager manager(boolean[] offline) {
        return new RefreshManager(new LogCache(SvnClientFactory.DEFAULT), new CacheChangeEvents(3600, false),
                new Settings(SvnClientFactory.DEFAULT), new EventBus(), () -> offline[0], Runnable::run);
    }

    private static RefreshableCache cache(CacheStats stats) {
        // The cache offers TRUNK at HEAD as both its only item and its only dirty item, with no
        // authentication.
        return new RefreshableCache() {
            public Set getDirtyItems() {
                return getItems();
            }

            public Set getItems() {
                return Set.of(new CacheKey(TRUNK, ItemRevision.HEAD));
            }

            public void onRefreshed(Map timestampedItems, Map revisions) {
            }

            public Authentication getAuthentication() {
                return null;
            }

            public CacheStats getStats() {
                return stats;
            }
        };
    }

    private static RawEntry raw(long revision, long date, String path) {
        // The label is "r" plus the revision, and the entry has a fixed author and one modified
        // path.
        return new RawEntry(revision, "alice", date, "r" + revision, List.of(new RawEntry.Change(path, 'M')));
    }

    /**
     * Casts each update to TransactionEntry to read its label, so a list holding anything else
     * fails.
     */
    private static List<String> labels(List updates) {
        List<String> result = new ArrayList<>();
        for (Object update : updates) {
            result.add(((TransactionEntry) update).getLabel());
        }
        return result;
    }
}
