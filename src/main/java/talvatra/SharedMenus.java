package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The invisible shell that owns shared menus and parents windows opened without an owner.
 */
public final class SharedMenus {
    private Shell shell;

    /** Created on first use, on the SWT thread. */
    @NotNull
    public Shell getShell() {
        if (shell == null || shell.isDisposed()) {
            shell = new Shell(Display.getCurrent(), SWT.NO_TRIM);
        }
        return shell;
    }

    /** The active window, or the hidden shell when no window has focus. */
    @NotNull
    public Shell getParentWindow() {
        final Shell active = Display.getCurrent().getActiveShell();
        return active != null ? active : getShell();
    }
}
