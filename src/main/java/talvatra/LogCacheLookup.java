package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The kept log of one repository, as found in the {@link LogCache}.
 */
public final class LogCacheLookup {
    private final SvnSession session;

    LogCacheLookup(@NotNull SvnSession session) {
        this.session = session;
    }

    /** The cache this lookup reads: itself. */
    @NotNull
    public LogCacheLookup getCache() {
        return this;
    }

    /** The URL the kept log is read for (the repository root), for any URL in it. */
    @NotNull
    public RepositoryUrl resolve(@NotNull RepositoryUrl url) {
        return session.getUrl();
    }

    /** The newest kept revision, -1 when none. */
    public long lastRevision(@NotNull RepositoryUrl url, @NotNull OperationContext context) {
        return session.getLatestRevision();
    }
}
