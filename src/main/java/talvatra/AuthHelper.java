package talvatra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.SubversionException;

/**
 * Hands a refresh on to the sessions it concerns: the items of all cache groups, grouped by the
 * session of their repository, each with the group it came from.
 */
final class AuthHelper implements Runnable {
    private final List groups;
    private final LogCache logCache;
    private final TransactionRefresher refresher;
    private final RefreshParams params;

    /** The target keys, listener, settings and cancellation are those the refresher already has. */
    AuthHelper(List groups, List targetKeys, LogCache logCache, RefreshListener listener, Settings settings,
               TransactionRefresher refresher, RefreshParams params, AuthCancellation authCancellation) {
        this.groups = groups;
        this.logCache = logCache;
        this.refresher = refresher;
        this.params = params;
    }

    @Override
    public void run() {
        final Map<SvnSession, List<CacheItem>> itemsBySession = new LinkedHashMap<>();
        final Map<CacheItem, CacheGroup> groupOfItem = new HashMap<>();
        for (Object entry : groups) {
            final CacheGroup group = (CacheGroup) entry;
            for (Object item : group.getItems()) {
                final CacheItem cacheItem = (CacheItem) item;
                itemsBySession.computeIfAbsent(logCache.getSession(cacheItem.getItem()), s -> new ArrayList<>()).add(cacheItem);
                groupOfItem.put(cacheItem, group);
            }
        }
        for (Map.Entry<SvnSession, List<CacheItem>> entry : itemsBySession.entrySet()) {
            refresher.scheduleRefresh(entry.getKey(), entry.getValue(), groupOfItem, params);
        }
    }

    /**
     * True when the error is a failed or cancelled login (SVN error 215xxx); the cancellation is
     * then set, so that automatic refreshes stop asking until a manual one.
     */
    static boolean isAuthCancellation(SubversionException ex, AuthCancellation authCancellation) {
        final boolean auth = ex instanceof ClientException client && client.getAprError() / 1000 == 215;
        if (auth) {
            authCancellation.setCancelled(true);
        }
        return auth;
    }
}
