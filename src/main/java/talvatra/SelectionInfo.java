package talvatra;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * What the revision actions of a selection run with: the task runner and command runner of its
 * window, where operations execute, the progress receiver, the remote options and the repository
 * events seen so far.
 */
public final class SelectionInfo {
    private final TaskRunner runner;
    private final CommandLauncher commandRunner;
    private final ClientContext context;

    public SelectionInfo(@NotNull EnvironmentFactory environments, @NotNull Authentication window) {
        this.runner = new TaskRunner(environments, window, ExecutionFactory.THREAD);
        this.context = new ClientContext(window);
        this.commandRunner = new CommandLauncher(runner);
    }

    /** The info of a selection shown in the active window (on the UI thread). */
    @NotNull
    public static SelectionInfo of(@NotNull EnvironmentFactory environments) {
        final Shell active = Display.getDefault().getActiveShell();
        return new SelectionInfo(environments, new Authentication(active != null ? active : SwtDisplay.getSharedMenus().getParentWindow()));
    }

    @NotNull
    public TaskRunner getRunner() {
        return runner;
    }

    @NotNull
    public CommandLauncher getCommandRunner() {
        return commandRunner;
    }

    @NotNull
    public ExecutionFactory getFactory() {
        return ExecutionFactory.THREAD;
    }

    /** Progress is not shown for selections. */
    @NotNull
    public Repository getProgress() {
        return Repository.NONE;
    }

    @NotNull
    public ClientContext getContext() {
        return context;
    }

    @NotNull
    public RemoteOptions getOptions() {
        return RemoteOptions.DEFAULT;
    }

    @NotNull
    public EventBus getEvents() {
        return TransactionsView.EVENTS;
    }
}
