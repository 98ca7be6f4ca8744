package talvatra;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a commit command and hands its outcome to the result handler.
 */
@FunctionalInterface
public interface CommandRunner {
    void runCommand(@NotNull CommitCommand command, @NotNull CommitResultHandler handler);

    /** Runs each command on the executor (off the SWT thread). */
    static CommandRunner on(@NotNull Executor executor) {
        return (command, handler) -> executor.execute(() -> {
            try {
                handler.onCommitted(command, command.run(ProgressSink.NONE));
            } catch (Exception e) {
                handler.onFailed(command, e);
            }
        });
    }

    /** Runs a property change on the working copy; a failure is shown under the title. */
    static void run(@NotNull WorkingCopy workingCopy, @NotNull SetPropertyOp operation, @NotNull LocalizedString title) {
        final org.apache.subversion.javahl.ISVNClient client = workingCopy.getClientSource().createClient();
        try {
            operation.perform(client);
        } catch (org.apache.subversion.javahl.ClientException e) {
            ConfirmationDialogs.showMessage(null, title.toString(), e.getMessage(), null, true, workingCopy.getParentWindow().getShell());
        } finally {
            client.dispose();
        }
    }

    /** Runs a working-copy operation with the queue's clients, then applies its result to the queue's window; a failure is shown under the title. */
    static void run(@NotNull OperationQueue queue, @NotNull WorkingCopyOperation operation, @NotNull LocalizedString title) {
        final ChangeRecorder changes = new ChangeRecorder();
        final Session session = new Session(queue.getClientSource());
        try (OperationContext context = new OperationContext(queue.getClientSource(), null)) {
            final PropertyChange result = operation.perform(context, session, changes, Repository.NONE, ProgressSink.NONE);
            WorkingCopyOperation.LOG.info(title.getKey() + " changed " + changes);
            if (result != null) {
                result.apply(queue.getParentWindow());
            }
        } catch (InvalidPathException e) {
            ConfirmationDialogs.showMessage(null, title.toString(), e.getMessage(), null, true, queue.getParentWindow().getShell());
        } finally {
            session.dispose();
        }
    }
}
