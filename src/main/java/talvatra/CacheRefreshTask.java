/*
 * Runs one refresh pass for a batch of cache items from one session on a worker thread. run groups
 * the items by repository root. When an update is allowed, it checks out the first root. It then
 * lists each root to stamp every item with a timestamp, and passes each affected cache its
 * timestamps and the item-to-root map on the UI thread through SwtDisplay.syncExec. Progress goes
 * to the RefreshListener, and run always ends by calling onFailed, with a null error when nothing
 * failed or authentication was cancelled.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.subversion.javahl.SubversionException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CacheRefreshTask implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger("talvatra.transaction.refresh");
    private final Settings settings;
    private final RefreshParams params;
    private final RefreshListener listener;
    private final SvnSession session;
    /**
     * Package-private so that RefreshCallback can report progress for the same item list.
     */
    final List items;
    /**
     * Maps each CacheItem instance to the CacheGroup it came from; every item in items must have
     * an entry.
     */
    private final Map groupOfItem;
    /**
     * Shared cancellation flag: once it is set, updates are skipped and no Authentication from a
     * cache is offered.
     */
    private final AuthCancellation authCancellation;

    public CacheRefreshTask(SvnSession session, List items, Map groupOfItem, @NotNull RefreshParams params, RefreshListener listener, @NotNull Settings settings, AuthCancellation authCancellation) {
        this.params = params;
        this.listener = listener;
        this.session = session;
        this.items = items;
        this.groupOfItem = groupOfItem;
        this.authCancellation = authCancellation;
        this.settings = settings;
    }

    public void run() {
        // The distinct caches touched by this batch; the UI-thread callback below captures this
        // list.
        List targets = collectTargets(this.items, this.groupOfItem);

        SubversionException error = null;

        try {
            boolean authCancelled = this.authCancellation.isCancelled();
            // An update happens only when authentication was not cancelled and the type is not
            // LOAD_ONLY, e.g. UPDATE_AUTO with no cancellation gives true, while LOAD_ONLY always
            // gives false.
            boolean update = !authCancelled && this.params.getType() != RefreshType.LOAD_ONLY;
            String name = this.session.getName();
            LOG.info("Starting to process " + name + " (update=" + update + ";authCancelled=" + authCancelled + ")");
            List roots = new ArrayList();
            // byRoot groups the items by the repository root of their URL; roots receives one
            // entry per item, in item order.
            Map byRoot = new HashMap();

            for (Object entry : this.items) {
                CacheItem item = (CacheItem) entry;
                // getRootUrl must resolve for every item URL, or the assertion below stops the
                // task.
                RepositoryUrl root = this.session.getRootUrl(item.getItem().getUrl());
                Assertions.notNull(root);
                roots.add(root);
                List byRootList = (List) byRoot.get(root);
                if (null == byRootList) {
                    byRootList = new ArrayList();
                    byRoot.put(root, byRootList);
                }
                byRootList.add(item);
            }

            if (update) {
                // Only the first item's root is checked out, and roots.getFirst needs at least one
                // item. ProgressCollector wraps the listener and serves as the cancel check.
                error = this.runWithCancel((RepositoryUrl) roots.getFirst(), this.session, targets, this.listener, new ProgressCollector(this.listener));
            }

            // Runs even without an update, so a LOAD_ONLY pass still lists each root and
            // timestamps its items.
            Map targetsWithTimestamps = refreshTargets(roots, this.groupOfItem, this.listener, this.session, byRoot, this.items);
            Map revisions = collectRevisions(this.items, this.session);

            // Blocks this worker until every target cache has been notified on the UI thread. A
            // cache with no listed items gets an empty timestamp map but the same revisions map.
            SwtDisplay.syncExec(() -> {
                for (Object target : targets) {
                    RefreshableCache cache = (RefreshableCache) target;
                    Map timestamps = (Map) targetsWithTimestamps.get(cache);
                    cache.onRefreshed(timestamps != null ? timestamps : Collections.emptyMap(), revisions);
                }
            });

            LOG.info("Finished processing " + name + " (update=" + update + ")");
        } catch (SubversionException ex) {
            // An authentication cancellation is not treated as an error: it is logged at debug
            // level, and finally still reports completion with a null error.
            if (AuthHelper.isAuthCancellation(ex, this.authCancellation)) {
                LOG.debug("Authentication cancelled: " + ex.getMessage());
                return;
            }

            LOG.error(ex.getMessage(), ex);
            error = ex;
        } finally {
            // Also runs on success: with TransactionQueue as the listener, this records the error
            // (null after success) and clears the items' pending state.
            this.listener.onFailed(this.items, error);
        }
    }

    public SvnSession getSession() {
        return this.session;
    }

    /**
     * Checks out url with a lazily built context. Returns null on success or on authentication
     * cancellation, and rethrows any other SubversionException. The context is closed in finally
     * whatever the outcome. The first target cache's authentication is offered only for
     * interactive refreshes whose authentication has not been cancelled.
     */
    @Nullable
    private SubversionException runWithCancel(RepositoryUrl url, SvnSession session, List targets, RefreshListener listener, CancelCheck cancelCheck) throws SubversionException {
        LazyValue context = new LazyValue(() ->
                this.createContext(ContextOptions.defaults(),
                        !this.authCancellation.isCancelled() && this.params.isInteractive()
                                ? ((RefreshableCache) targets.getFirst()).getAuthentication()
                                : null));

        SubversionException svnEx;

        try {
            // Marks the items as updating with no handle yet; RefreshCallback supplies handles
            // later.
            listener.onProgress(this.items, null, true);

            try {
                session.checkout(url, context, new RefreshCallback(this, listener, cancelCheck));

                svnEx = null;
            } catch (SubversionException ex) {
                if (AuthHelper.isAuthCancellation(ex, this.authCancellation)) {
                    LOG.debug("Authentication cancelled: " + ex.getMessage());
                    return null;
                }

                throw ex;
            }
        } finally {
            context.close();
        }

        return svnEx;
    }

    /**
     * Builds the action context from the settings' authentication provider, bound to the shared
     * cancellation flag and the optional per-cache authentication, plus the settings' connection
     * options.
     */
    @NotNull
    private ActionContext createContext(ContextOptions options, @Nullable Authentication auth) {
        return SvnRefreshContext.create(
                SvnContextFactory.getInstance(),
                this.settings.getAuthProvider(this.authCancellation, auth),
                options, null,
                this.settings.getConnectionOptions()
        );
    }

    /**
     * Folds the item URLs into one URL that covers all of them. The first URL seeds the result.
     * Each later URL and the current result are then made relative to their anchors, and the
     * common part of the two paths is resolved against the result's anchor. Returns null for an
     * empty list, and throws InvalidUrlException when a URL is not below its own anchor.
     */
    @Nullable
    private static RepositoryUrl commonAncestor(List timings, SvnSession session) {
        RepositoryUrl common = null;

        for (Object entry : timings) {
            RepositoryUrl url = ((ItemTiming) entry).getItem().getItem().getUrl();
            if (null == common) {
                common = url;
                continue;
            }

            RepositoryUrl commonAnchor = session.getAnchor(common);
            RepoPath commonPath = common.relativeTo(commonAnchor);
            if (commonPath == null) {
                throw new InvalidUrlException(common + " is not below " + commonAnchor);
            }

            RepositoryUrl urlAnchor = session.getAnchor(url);
            RepoPath urlPath = url.relativeTo(urlAnchor);
            if (urlPath == null) {
                throw new InvalidUrlException(url + " is not below " + urlAnchor);
            }

            // The result is rooted at the current common URL's anchor, not at url's anchor.
            common = commonAnchor.resolve(PathUtil.commonPath(commonPath, urlPath));
        }

        return common;
    }

    /**
     * Each item must have a group in groupOfItem, looked up by the CacheItem instance itself.
     */
    private static ArrayList collectTargets(List items, Map groupOfItem) {
        LinkedSet targets = new LinkedSet();

        for (Object entry : items) {
            CacheItem item = (CacheItem) entry;
            CacheGroup group = (CacheGroup) groupOfItem.get(item);
            Assertions.notNull(group);
            targets.add(group.getCache());
        }

        return new ArrayList(targets);
    }

    /**
     * Lists each root's items and builds, per cache, a map from repository target to the timestamp
     * left on its ItemTiming after listing. A failed listing propagates as ListingException.
     */
    private static Map refreshTargets(List roots, Map groupOfItem, RefreshListener listener, SvnSession session, Map byRoot, List items) throws ListingException {
        Map targets = new HashMap();
        // A single clock reading, taken before any listing, is the starting timestamp for every
        // item in this pass.
        long timestamp = System.currentTimeMillis();

        for (Object rootEntry : roots) {
            RepositoryUrl root = (RepositoryUrl) rootEntry;
            Assertions.notNull(session.getRootUrl(root));
            List wrapped = (List) byRoot.get(root);
            List timings = new ArrayList();

            for (Object itemEntry : wrapped) {
                timings.add(new ItemTiming((CacheItem) itemEntry, timestamp));
            }

            refreshListing(session, timings, listener, items);

            for (Object timingEntry : timings) {
                ItemTiming timing = (ItemTiming) timingEntry;
                CacheItem item = timing.getItem();
                // groupOfItem must hold this exact CacheItem instance, or the getCache call throws
                // NullPointerException.
                RefreshableCache cache = ((CacheGroup) groupOfItem.get(item)).getCache();
                Map map = (Map) targets.get(cache);
                if (null == map) {
                    map = new HashMap();
                    targets.put(cache, map);
                }
                // A target that appears in several items keeps the timestamp of the last one
                // processed.
                map.put(item.getItem(), timing.getTimestamp());
            }
        }

        return targets;
    }

    /**
     * Lists the tree under the common ancestor of the timings at the latest revision. The listing
     * callback is an UpdateListing built from the timings and the anchor.
     */
    private static void refreshListing(SvnSession session, List timings, RefreshListener listener, List items) throws ListingException {
        RepositoryUrl common = commonAncestor(timings, session);
        RepositoryUrl anchor = session.getAnchor(common);
        Assertions.notNull(anchor);
        Assertions.notNull(session.getRootUrl(common));
        UpdateListing callback = new UpdateListing(timings, anchor);
        long revision = session.getLatestRevision();
        // When getLatestRevision returns -1 the listing is skipped, and every timing keeps its
        // initial timestamp.
        if (revision == -1L) {
            return;
        }

        // A failed listing ends the refresh with its error, so no item gets a fresh timestamp.
        listener.onProgress(items, null, false);
        session.list(
                common, new String[]{"/"}, revision, 0L,
                true, true, 0L, callback,
                false, new ReportingCallback(listener, items)
        );
    }

    /**
     * Maps each item's repository target to the root URL of its repository; this map is handed to
     * every cache as its revisions.
     */
    private static Map collectRevisions(List items, SvnSession session) {
        Map revisions = new HashMap();

        for (Object entry : items) {
            RepositoryTarget it = ((CacheItem) entry).getItem();
            revisions.put(it, session.getRootUrl(it.getUrl()));
        }

        return revisions;
    }
}
