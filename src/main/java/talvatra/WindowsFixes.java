package talvatra;

import org.eclipse.swt.widgets.Display;

/**
 * Windows-only display settings applied right after the display is created.
 */
public final class WindowsFixes {
    private WindowsFixes() {
    }

    public static void apply(Display display) {
        // Lets asyncExec runnables run while a menu is open or a window is moved or resized.
        display.setData("org.eclipse.swt.internal.win32.runMessagesInIdle", Boolean.TRUE);
    }
}
