/*
 * Fetches javahl info for one URL at one revision and turns it into a result that opens a
 * read-only text window over a parent. createResult runs each attempt as a separate future whose
 * wait is bounded by the timeout. It logs each failure and tries again until the attempts run out
 * or the cancel check fires, then rethrows the last failure. The info helper makes the single-item
 * request that each attempt runs.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Info;
import org.apache.subversion.javahl.types.Revision;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Asks the repository about an item at a revision (javahl info: kind, last change, author, size)
 * and shows the answer; a request that fails or takes longer than the timeout is tried again up
 * to the number of retries.
 */
final class RemoteOperation extends SvnOperation {
    private final RevisionLocation location;
    /**
     * Seconds that each attempt is waited for, as passed to get below.
     */
    private final int timeout;
    /**
     * Extra attempts after the first one.
     */
    private final int retries;

    RemoteOperation(@NotNull RevisionLocation location, @NotNull ActionContext env, @NotNull ClientContext context, int timeout, int retries) {
        super(env, context);
        this.location = location;
        this.timeout = timeout;
        this.retries = retries;
    }

    @Override
    protected PropertyChange createResult(@NotNull OperationContext context, @NotNull Repository repository, @NotNull CancelCheck cancelCheck) {
        Exception failure = null;
        // With retries 2 the attempts are 0, 1 and 2, three requests in all. A cancel stops
        // further attempts and falls through to the throw below.
        for (int attempt = 0; attempt <= retries && !cancelCheck.isCancelled(); attempt++) {
            // supplyAsync runs info on the common pool, so the timed wait below bounds only this
            // thread's wait, not the request itself.
            final CompletableFuture<Info> request = CompletableFuture.supplyAsync(() -> info(context));
            try {
                final Info info = request.get(timeout, TimeUnit.SECONDS);
                final String text = location.getUrl().getName() + " at r" + location.getRevision() + ": " + info.getKind() + ", last changed in r"
                    + info.getLastChangedRev() + " by " + info.getLastChangedAuthor() + (info.getReposSize() >= 0 ? ", " + info.getReposSize() + " bytes" : "");
                // The text is built now, so the returned result only needs the parent to show it.
                return parent -> show(parent, text + "\n" + location.getUrl().toUrlString());
            } catch (ExecutionException | TimeoutException e) {
                failure = e;
                // Cancelling a CompletableFuture does not interrupt its task, so a javahl call
                // that is still running may go on in the pool after the next attempt starts.
                request.cancel(true);
                log.info("Request " + (attempt + 1) + " for " + location + " failed: " + e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up with no result instead of trying again.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        // An ExecutionException wraps what info threw, so its cause is passed on, while a timeout
        // is passed on as it is.
        throw new InvalidPathException(failure instanceof ExecutionException ? failure.getCause() : failure);
    }

    /** Shows the answer in a window of its own over parent. */
    private static void show(Authentication parent, String text) {
        final Shell shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText(Internationalization.translate("Remote Information", WidgetType.label, null));
        shell.setLayout(new FillLayout());
        new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP).setText(text);
        shell.setSize(500, 150);
        shell.open();
    }

    private Info info(OperationContext context) {
        final List<Info> result = new ArrayList<>();
        try {
            final Revision rev = Revision.getInstance(location.getRevision());
            // Depth.empty asks for the item alone; the callback collects whatever entries are
            // reported.
            context.getClient().getClient().info2(location.getUrl().toUrlString(), rev, rev, Depth.empty, null, result::add);
        } catch (ClientException e) {
            throw new InvalidPathException(e);
        }
        // An answer with no entries counts as a failure, and the retry loop handles it like any
        // other error.
        if (result.isEmpty()) {
            throw new InvalidPathException("No information for " + location);
        }
        return result.get(0);
    }
}
