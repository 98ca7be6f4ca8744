package talvatra;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The sessions holding the fetched log of each repository, one per repository root, kept while
 * the program runs. A session answers root and latest revision from what it knows, without asking
 * the repository.
 */
public final class LogCache {
    private final Map<RepositoryUrl, SvnSession> sessions = new HashMap<>();
    private final SvnClientFactory clients;

    public LogCache(@NotNull SvnClientFactory clients) {
        this.clients = clients;
    }

    /** The session of the target's repository (the root it knows, else its URL). */
    @NotNull
    public synchronized SvnSession getSession(@NotNull RepositoryTarget target) {
        final RepositoryUrl root = target.getUrl().getRepoRoot();
        return sessions.computeIfAbsent(root, r -> new SvnSession(r.getDisplayName(), r, clients) {
            @Override
            public @NotNull RepositoryUrl getRootUrl(@NotNull RepositoryUrl url) {
                return getUrl().contains(url) ? getUrl() : super.getRootUrl(url);
            }

            /** The newest fetched revision, -1 before the first fetch. */
            @Override
            public long getLatestRevision() {
                return getEntries().isEmpty() ? -1 : getEntries().getFirst().revision();
            }
        });
    }

    /** Whether the log of url's repository is kept. */
    public synchronized boolean hasCache(@NotNull RepositoryUrl url) {
        return sessions.containsKey(url.getRepoRoot());
    }

    /** The kept log of url's repository (base, context, owner and the flags are kept for callers). */
    @NotNull
    public synchronized LogCacheLookup lookup(@NotNull RepositoryUrl url, RepositoryUrl base, OperationContext context, Authentication owner, boolean a, boolean b,
                                              boolean c) {
        return new LogCacheLookup(sessions.get(url.getRepoRoot()));
    }

    /** Drops the kept log of url's repository; it is fetched anew on next use. */
    public synchronized void forget(@NotNull RepositoryUrl url) {
        sessions.remove(url.getRepoRoot());
    }
}
