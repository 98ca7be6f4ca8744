package talvatra;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@link SvnOperation}s on an executor (off the UI thread) and applies their result on the UI
 * thread; a failure is logged and, if asked, shown under the task's title.
 */
public final class TaskRunner {
    private static final Logger log = LoggerFactory.getLogger("tasks");

    private TaskRunner() {
    }

    /**
     * A cancelable task stops when its window is closed; showFailure shows an error in a message
     * box over the window.
     */
    public static void run(@NotNull SvnOperation task, @NotNull Executor executor, @NotNull String title, boolean cancelable, boolean showFailure,
                           @NotNull Authentication parent) {
        final Display display = parent.getShell().getDisplay();
        final CancelCheck cancelCheck = cancelable ? parent::isDisposed : CancelCheck.NONE;
        executor.execute(() -> {
            try {
                final PropertyChange change = task.execute(Repository.NONE, cancelCheck);
                if (change != null) {
                    display.asyncExec(() -> {
                        if (!parent.isDisposed()) {
                            change.apply(parent);
                        }
                    });
                }
            } catch (RuntimeException e) {
                log.warn(title + " failed: " + e.getMessage());
                if (showFailure) {
                    display.asyncExec(() -> ConfirmationDialogs.showMessage(null, title, String.valueOf(e.getMessage()), null, true, parent.getShell()));
                }
            }
        });
    }

    private EnvironmentFactory environments;
    private Authentication window;
    private Executor background;

    /** A runner for one window: tasks run on executor, commands in an SVN environment from environments. */
    public TaskRunner(@NotNull EnvironmentFactory environments, @NotNull Authentication window, @NotNull Executor executor) {
        this.environments = environments;
        this.window = window;
        this.background = executor;
    }

    /** Runs task as {@link #run} does: cancelable, a failure shown over this runner's window. */
    public void submit(@NotNull SvnOperation task) {
        run(task, background, "Subversion", true, true, window);
    }

    /** Runs command in a new SVN environment; a failure is shown under title. */
    public <L> void runCommand(@NotNull CommandCallback<L> command, @NotNull LocalizedString title) {
        run(new SvnOperation(environments.createSvnEnvironment(), window) {
            @Override
            protected PropertyChange createResult(@NotNull OperationContext context, @NotNull Repository repository, @NotNull CancelCheck cancelCheck) {
                return command.run(context, cancelCheck, null, repository, cancelCheck);
            }
        }, background, title.toString(), true, true, window);
    }
}
