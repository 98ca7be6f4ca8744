/*
 * Keeps the registered caches and turns their items into refresh requests. Requests come from
 * three sources: the debounced timer (refreshChanged, all items, UPDATE_AUTO), repository events
 * on the event bus (affected dirty items, LOAD_ONLY), and callers through refreshAll and
 * refreshSelectively. All of them go through dispatch, which drops empty groups and hands the rest
 * to TransactionRefresher. The manager's own monitor guards the cache list and is also the lock
 * that TransactionRefresher synchronizes on. TransactionQueue mirrors progress and errors into
 * each cache's stats.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public final class RefreshManager {
    /**
     * Read once when the class loads; when true, dispatch only logs and nothing is refreshed.
     */
    private static final boolean TRANSACTIONS_DISABLED =
            AppConfig.getBoolean("transactions.disabled", false);
    private static final Logger LOG = LoggerFactory.getLogger("talvatra.transaction.refresh");
    private final TransactionRefresher refresher;
    private final List listeners;
    private final TransactionQueue queue;
    private final Debouncer timer;
    private final Configuration configuration;
    private final CacheChangeEvents events;

    public RefreshManager(LogCache logCache, CacheChangeEvents events, Settings settings,
                          EventBus eventBus, Configuration configuration, @NotNull Executor executor) {
        this.listeners = new ArrayList();
        // The queue is the refresher's listener, so every progress and failure report reaches the
        // registered caches' stats.
        this.queue = new TransactionQueue(this);
        this.events = events;
        this.refresher = new TransactionRefresher(logCache, this, this.queue, settings, executor);
        // A firing refreshes only when the refresher reports idle, and it runs refreshChanged on
        // the UI thread.
        this.timer = Debouncer.create(() -> {
            if (this.refresher.isIdle()) {
                SwtDisplay.syncExec(() -> this.refreshChanged());
            }
            // Next round, while caches are registered.
            if (!this.getListeners().isEmpty()) RefreshManager.this.timer.trigger();
        });

        this.setTimerDelay(events.getDelay());
        // Later delay changes reconfigure the timer under the manager's monitor.
        events.addListener(changed -> {
            synchronized (this) {
                this.setTimerDelay(changed.getDelay());
            }
        });

        // Repository events are handled asynchronously on the UI thread as load-only refreshes of
        // the affected dirty items. Every event is cast to RepoEvent.
        eventBus.subscribe((event) -> {
            SwtDisplay.asyncExec(() -> this.dispatch(this.collectAffected((RepoEvent) event), RefreshType.LOAD_ONLY, Collections.emptyList()));
        });

        this.configuration = configuration;
    }

    /**
     * Returns a copy, so callers can iterate without holding the monitor while caches are added or
     * removed.
     */
    List getListeners() {
        synchronized (this) {
            return new ArrayList(this.listeners);
        }
    }

    public void addCache(RefreshableCache cache, boolean atStart) {
        synchronized (this) {
            // atStart puts the cache first, which also makes it first in later refresh passes and
            // stats updates.
            this.listeners.add(atStart ? 0 : this.listeners.size(), cache);
            this.timer.trigger();
        }

        // Runs outside the monitor and queues a state snapshot for just this cache, so it picks up
        // the current pending and error state.
        this.queue.submit(cache);
    }

    /**
     * With no caches left the periodic timer stops; addCache starts it again through trigger.
     */
    public synchronized void removeCache(RefreshableCache cache) {
        this.listeners.remove(cache);
        if (this.listeners.isEmpty()) {
            this.timer.cancel();
        }
    }

    /**
     * Caches with nothing dirty are told at once that they are refreshed, with empty maps. The
     * union of all other dirty keys decides what refreshSelectively refreshes.
     */
    public void refreshAll(RefreshableCache cache, RefreshType refreshType, boolean fullRefresh) {
        Set needed = new HashSet();

        for (Object entry : this.getListeners()) {
            RefreshableCache c = (RefreshableCache) entry;
            Set dirty = c.getDirtyItems();
            if (dirty.isEmpty()) {
                c.onRefreshed(new HashMap(), new HashMap());
            } else {
                needed.addAll(dirty);
            }
        }

        this.refreshSelectively(cache, needed, refreshType, fullRefresh);
    }

    /**
     * For each cache, selects the dirty keys whose URL contains, or is contained in, some needed
     * URL. Only the requesting cache's selected items become the tracked target items; other
     * caches are refreshed alongside.
     */
    public void refreshSelectively(@NotNull RefreshableCache cache, @NotNull Set needed, RefreshType type, boolean fullRefresh) {
        if (LOG.isInfoEnabled()) {
            LOG.info("Refreshing selectively: " + needed);
        }

        Set neededUrls = new HashSet();
        for (Object entry : needed) {
            neededUrls.add(((CacheKey) entry).getItem().getUrl());
        }

        List cacheGroups = new ArrayList();
        Set items = new HashSet();

        for (Object entry : this.getListeners()) {
            RefreshableCache c = (RefreshableCache) entry;
            Set refresh = new HashSet();

            for (Object keyEntry : c.getDirtyItems()) {
                CacheKey k = (CacheKey) keyEntry;
                RepositoryUrl url = k.getItem().getUrl();
                for (Object urlEntry : neededUrls) {
                    RepositoryUrl neededUrl = (RepositoryUrl) urlEntry;
                    if (!neededUrl.contains(url) && !url.contains(neededUrl)) {
                        continue;
                    }
                    refresh.add(k);
                    break;
                }
            }

            // An empty selection is kept only for the requesting cache under fullRefresh, and
            // dispatch then discards it because it has no items.
            if (refresh.isEmpty() && (!fullRefresh || c != cache)) {
                continue;
            }

            CacheGroup cacheGroup = new CacheGroup(c, refresh);
            cacheGroups.add(cacheGroup);
            if (c == cache) {
                items.addAll(cacheGroup.getItems());
            }
        }

        if (LOG.isInfoEnabled()) {
            for (Object entry : cacheGroups) {
                LOG.info(" ... " + ((CacheGroup) entry).getItems());
            }
        }

        // items holds only the CacheItems of the requesting cache.
        this.dispatch(cacheGroups, type, new ArrayList(items));
    }

    public Configuration getConfiguration() {
        return this.configuration;
    }

    /**
     * Converts seconds to milliseconds with a floor of one second: 0 or 1 gives 1000, and 30 gives
     * 30000.
     */
    private void setTimerDelay(int seconds) {
        this.timer.setDelay(Math.max(1000, seconds * 1000));
    }

    /**
     * Builds one group per cache from all its items, not only the dirty ones, and skips caches
     * that have none.
     */
    private void refreshChanged() {
        List cacheGroups = new ArrayList();

        for (Object entry : this.getListeners()) {
            RefreshableCache cache = (RefreshableCache) entry;
            Set item = cache.getItems();
            if (!item.isEmpty()) {
                CacheGroup cacheGroup = new CacheGroup(cache, item);
                cacheGroups.add(cacheGroup);
            }
        }

        this.dispatch(cacheGroups, RefreshType.UPDATE_AUTO, Collections.emptyList());
    }

    /**
     * Empty groups are removed first; if none remain, the caller must not have passed target
     * items. An offline configuration turns any type into LOAD_ONLY, and interactivity comes from
     * the change events.
     */
    private void dispatch(List cacheGroups, RefreshType refreshType, List items) {
        List filtered = new ArrayList(cacheGroups);

        for (Iterator it = filtered.iterator(); it.hasNext(); ) {
            CacheGroup g = (CacheGroup) it.next();
            if (g.getItems().isEmpty()) {
                it.remove();
            }
        }

        if (filtered.isEmpty()) {
            Assertions.check(items.isEmpty());
        } else if (TRANSACTIONS_DISABLED) {
            LOG.debug("Transactions are disabled.");
        } else {
            if (this.configuration.isOffline()) {
                refreshType = RefreshType.LOAD_ONLY;
            }

            boolean interactive = this.events.isInteractive();
            this.refresher.refresh(filtered, new RefreshParams(refreshType, interactive), items);
        }
    }

    /**
     * Returns one group per cache holding the dirty keys whose URL contains, or lies within, the
     * event URL. Caches with no match give empty groups, which dispatch drops.
     */
    private List collectAffected(RepoEvent event) {
        List result = new ArrayList();

        for (Object entry : this.getListeners()) {
            RefreshableCache cache = (RefreshableCache) entry;
            // Copies the dirty set, so removing non-matching keys leaves the cache's own set
            // untouched.
            Set items = new HashSet(cache.getDirtyItems());
            Iterator it = items.iterator();

            while (it.hasNext()) {
                CacheKey key = (CacheKey) it.next();
                RepositoryUrl url = key.getItem().getUrl();
                if (!url.contains(event.getUrl()) && !event.getUrl().contains(url)) {
                    it.remove();
                }
            }

            CacheGroup cacheGroup = new CacheGroup(cache, items);
            result.add(cacheGroup);
        }

        return result;
    }
}
