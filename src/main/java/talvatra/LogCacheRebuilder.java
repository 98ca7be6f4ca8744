package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Rebuilds the kept log of a repository after a revision changed: the kept entries are dropped
 * and fetched anew on next use.
 */
public final class LogCacheRebuilder {
    private static final Logger log = LoggerFactory.getLogger("tasks");

    private LogCacheRebuilder() {
    }

    /** Only the location and the cache are used; the rest is kept for callers. */
    public static void rebuild(@NotNull RevisionLocation location, OperationContext context, Repository repository, ProgressSink progress,
                               @NotNull LogCache cache, Object filter, Authentication owner) {
        log.info("Rebuilding the log cache of " + location.getUrl() + " from r" + location.getRevision());
        cache.forget(location.getUrl());
    }
}
