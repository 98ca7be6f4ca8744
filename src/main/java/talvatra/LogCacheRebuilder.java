package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Rebuilds the kept log of a repository after a revision changed: the kept entries from that
 * revision on are fetched again (dropped, to be fetched on next use, when that fails).
 */
public final class LogCacheRebuilder {
    private static final Logger log = LoggerFactory.getLogger("tasks");

    private LogCacheRebuilder() {
    }

    /** Only the location, the context's clients and the cache are used; the rest is kept for callers. */
    public static void rebuild(@NotNull RevisionLocation location, OperationContext context, Repository repository, ProgressSink progress,
                               @NotNull LogCache cache, Object filter, Authentication owner) {
        log.info("Rebuilding the log cache of " + location.getUrl() + " from r" + location.getRevision());
        try {
            cache.getSession(new RepositoryTarget(location.getUrl())).rebuild(location.getRevision(), context.getClientManager());
        } catch (org.apache.subversion.javahl.SubversionException e) {
            log.warn("Could not rebuild the log cache of " + location.getUrl() + ": " + e.getMessage());
            cache.forget(location.getUrl());
        }
    }
}
