package talvatra;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.apache.subversion.javahl.types.RevisionRange;
import org.jetbrains.annotations.NotNull;

/**
 * Runs the command of a revision on a working-copy item: it reads the revision's log record, then
 * switches the item to the revision's URL at that revision.
 */
public final class CommandLauncher {
    /** Gets the revision (as an item of its URL) and its log record. */
    @FunctionalInterface
    public interface Callback {
        void run(@NotNull RevisionRef revision, @NotNull NodeInfo log);
    }

    private final TaskRunner runner;

    CommandLauncher(@NotNull TaskRunner runner) {
        this.runner = runner;
    }

    /** Reads the log record of location in the background and hands it to callback; a failure is shown over the context's window. */
    public static void launch(@NotNull SvnTarget target, @NotNull RevisionLocation location, @NotNull Callback callback, @NotNull ClientContext context) {
        ExecutionFactory.THREAD.execute(() -> {
            final ISVNClient client = SvnClientFactory.DEFAULT.createClient();
            try {
                final List<NodeInfo> read = new ArrayList<>();
                final Revision rev = Revision.getInstance(location.getRevision());
                client.logMessages(location.getUrl().toUrlString(), rev, List.of(new RevisionRange(rev, rev)), false, false, false,
                    Set.of("svn:author", "svn:log"), 1, (changes, revision, properties, hasChildren) -> read.add(new NodeInfo(revision, location.getUrl(), null,
                        RepoPath.ROOT, List.of(), text(properties, "svn:author"), null, text(properties, "svn:log"))));
                if (!read.isEmpty()) {
                    final NodeInfo log = read.get(0);
                    callback.run(new RevisionEntry(location.getUrl(), log), log);
                }
            } catch (ClientException e) {
                ConfirmationDialogs.showMessage(null, "Execute Command", e.getMessage(), String.valueOf(target), true, context.getParent());
            } finally {
                client.dispose();
            }
        });
    }

    /** Switches the path's working-copy item to the log's URL at its revision. */
    public void runCommand(@NotNull PathRevision path, @NotNull NodeInfo log) {
        runner.runCommand((operationContext, cancelCheck, listener, repository, progressSink) -> {
            try {
                operationContext.getClient().getClient().doSwitch(path.getLocation().getPath().toString(), log.getUrl().toUrlString(),
                    Revision.getInstance(log.getRevision()), Revision.getInstance(log.getRevision()), Depth.infinity, false, false, false, true);
            } catch (ClientException e) {
                throw new InvalidPathException(e);
            }
            return null;
        }, Messages.get("Switch " + path.getLocation().getName() + " to r" + log.getRevision()));
    }

    private static String text(java.util.Map<String, byte[]> properties, String name) {
        final byte[] value = properties != null ? properties.get(name) : null;
        return value != null ? new String(value, java.nio.charset.StandardCharsets.UTF_8) : null;
    }
}
