package talvatra;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window that owns dialogs and prompts (credential prompts too) opened for a task.
 */
public class Authentication {
    private final Shell shell;

    public Authentication(@NotNull Shell shell) {
        this.shell = shell;
    }

    public @NotNull Shell getShell() {
        return shell;
    }

    public boolean isDisposed() {
        return shell.isDisposed();
    }
}
