/*
 * Commits each change set with its own javahl client, collecting the revision numbers the commit
 * reports and the paths that went in. It stops before the next set once the sink reports
 * cancellation. Whatever happens, the finally block refreshes the working copy when the node
 * factory provides one, resyncs its changelists and hands the committed paths to the refreshing
 * strategy. The beforeCommit callback runs first, before any client is created.
 */
package talvatra;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commits change sets through javahl, one revision each, then reads the working copy's status
 * again, brings its changelists in step and refreshes the views.
 */
public final class CommitCommand {
    private static final Logger log = LoggerFactory.getLogger("talvatra.command.commit");
    private final Set<CommitChangeSet> changeSets;
    private final NodeFactory nodeFactory;
    @Nullable
    private final ChangelistSynchronizer changelistSynchronizer;
    private final CommitPreferences preferences;
    private final VersionRefreshingStrategy refreshing;
    /**
     * Runs before anything is committed, on the thread that calls run.
     */
    private final CommitCallback callback;

    /** recursive: the change sets list every item already, so the commit itself never recurses. */
    public CommitCommand(@NotNull Set changeSets, @NotNull NodeFactory nodeFactory, @Nullable ChangelistSynchronizer changelistSynchronizer,
                         boolean recursive, @NotNull CommitPreferences preferences, @NotNull VersionRefreshingStrategy refreshing,
                         @NotNull CommitCallback callback) {
        this.changeSets = changeSets;
        this.nodeFactory = nodeFactory;
        this.changelistSynchronizer = changelistSynchronizer;
        this.preferences = preferences;
        this.refreshing = refreshing;
        this.callback = callback;
    }

    @NotNull
    public Set<CommitChangeSet> getChangeSets() {
        return changeSets;
    }

    @NotNull
    public CommitPreferences getPreferences() {
        return preferences;
    }

    /** Commits; returns the new revisions. Off the SWT thread. */
    @NotNull
    public List<Long> run(@NotNull ProgressSink sink) throws ClientException {
        callback.beforeCommit(changeSets, preferences, sink);
        // Only a node factory that is a WorkingCopySelection yields a working copy; otherwise the
        // default client factory is used and the refresh and changelist sync below are skipped.
        final WorkingCopy workingCopy = nodeFactory instanceof WorkingCopySelection model ? model.getWorkingCopy() : null;
        final SvnClientFactory clients = workingCopy != null ? workingCopy.getClientSource() : SvnClientFactory.DEFAULT;
        final List<Long> revisions = new ArrayList<>();
        final Set<Path> committed = new LinkedHashSet<>();
        try {
            for (CommitChangeSet changeSet : changeSets) {
                // Cancellation is checked only between change sets, so a commit already sent runs
                // to its end.
                if (sink.isCancelled()) {
                    break;
                }
                // A set, so several operations on the same target name it once, in first-seen
                // order.
                final Set<String> paths = new LinkedHashSet<>();
                for (Operation operation : changeSet.getChanges()) {
                    paths.add(operation.getRef().getTarget().getPath().toString());
                }
                final String message = changeSet.getMessage() != null ? changeSet.getMessage() : "";
                final ISVNClient client = clients.createClient();
                try {
                    log.info("commit of " + paths.size() + " items in " + changeSet.getRoot().getWorkingCopyRoot().getPath());
                    // Depth empty because each item is named; every item gets the same message,
                    // and each commit report appends its revision.
                    client.commit(paths, org.apache.subversion.javahl.types.Depth.empty, false, false, null, null,
                                  items -> message, info -> revisions.add(info.getRevision()));
                } finally {
                    client.dispose();
                }
                // Reached only when the commit returned, so paths of a failed set are not passed
                // to the refresh.
                paths.forEach(path -> committed.add(Path.of(path)));
            }
        } finally {
            // Runs after success, failure or cancellation alike, so the views match whatever did
            // get committed.
            if (workingCopy != null) {
                workingCopy.refresh();
                if (changelistSynchronizer != null && workingCopy.getChangelistCache() != null) {
                    try (ActionContext environment = workingCopy.createSvnEnvironment()) {
                        changelistSynchronizer.syncChangelists(workingCopy, workingCopy.getChangelistCache(), Collections.emptySet(),
                                                               EntryFilter.DEFAULT, environment.getOperationContext());
                    }
                }
            }
            // Gets an empty set when nothing was committed.
            refreshing.refresh(committed);
        }
        return revisions;
    }
}
