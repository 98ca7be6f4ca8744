/*
 * Replaces the log message of one committed revision and then brings the log cache and listeners
 * up to date. perform writes the svn:log revision property through a session opened for the
 * location's URL. If a cache exists for that URL, it then rebuilds the cached log from that
 * revision, and finally it tells the commit listener which revision changed. It returns null, so
 * no property change is passed back.
 */
package talvatra;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

final class SetCommitMessageAction extends SvnOperation {
    private final RevisionLocation location;
    private final String commitMessage;
    private final CommitListener commitListener;
    private final LogCache logCache;

    public SetCommitMessageAction(@NotNull ActionContext actionContext, @NotNull Authentication authentication, @NotNull RevisionLocation location,
                                  String commitMessage, @NotNull CommitListener commitListener, LogCache logCache) {
        super(actionContext, authentication);
        if (actionContext == null) {
            throwNullArgumentException(0);
        }
        if (authentication == null) {
            throwNullArgumentException(1);
        }
        if (location == null) {
            throwNullArgumentException(2);
        }
        if (commitListener == null) {
            throwNullArgumentException(3);
        }

        this.location = location;
        this.commitListener = commitListener;
        this.commitMessage = commitMessage;
        this.logCache = logCache;
    }

    @Override
    protected PropertyChange perform(OperationContext operationContext, Repository repository, ProgressSink progressSink) {
        log.info("Setting commit message of " + location + " to '" + commitMessage + "'");

        // Windows line endings become plain newlines before the text is stored as UTF-8 bytes.
        String message = this.commitMessage.replace("\r\n", "\n");

        RepositoryUrl url = location.getUrl();
        long revision = location.getRevision();

        SvnSession session = operationContext.openSession(OperationFactory.create(url, operationContext), progressSink);
        session.setRevisionProperty(revision, "svn:log", null, message.getBytes(StandardCharsets.UTF_8));

        if (logCache.hasCache(url)) {
            LogCacheLookup lookup = logCache.lookup(url, url, operationContext, environment(), true, true, true);
            // The cache's own form of the URL is used both for the revision check and for the
            // rebuild location.
            RepositoryUrl adjustedUrl = lookup.getCache().resolve(url);

            boolean rebuildCache = true;
            // The cache is rebuilt without asking when it ends within 100 revisions of the edited
            // one; beyond that the user must confirm. For example, editing revision 500 with the
            // cache at 580 rebuilds at once, while a cache at 650 (more than 600) shows the
            // dialog, and declining leaves the cache as it is.
            if (lookup.lastRevision(adjustedUrl, operationContext) > revision + 100) {
                rebuildCache = ConfirmationDialogs.confirm(null, "Rebuild Log Cache",
                   "Do you now want to rebuild the log cache?", "The log cache for " + adjustedUrl.getDisplayName() + " has to be rebuilt starting with " +
                                                                 "revision " + revision + ".", "Rebuild",
                    false, environment());
            }

            if (rebuildCache) {
                RevisionLocation rebuildLocation = new RevisionLocation(adjustedUrl, revision);
                LogCacheRebuilder.rebuild(rebuildLocation, operationContext, repository, progressSink, logCache, null, environment());
            }
        }

        // Runs whether or not a cache existed or was rebuilt.
        commitListener.commitMessageChanged(revision, repository, progressSink);
        return null;
    }

    // Implicit null checks (@NotNull).
    private static void throwNullArgumentException(int argument) {
        Object[] args = new Object[1];
        switch (argument) {
            default:
                args[0] = "0";
                break;
            case 1:
                args[0] = "1";
                break;
            case 2:
                args[0] = "2";
                break;
            case 3:
                args[0] = "4";
                break;
        }
        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
