package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Screen scaling and monitor helpers.
 */
public final class ScreenUtils {
    /**
     * True when swt.autoScale is given at start (launcher file or command line); otherwise SWT's
     * automatic scaling is turned off and sizes are scaled by getMetric.
     */
    public static final boolean autoScale = System.getProperty("swt.autoScale") != null;

    private ScreenUtils() {
    }

    public static void applyScaling(Display display, Logger log) {
        for (Monitor monitor : display.getMonitors()) {
            log.info("Monitor " + monitor.getBounds() + " zoom " + monitor.getZoom() + "%");
        }
        log.info("SWT auto scale: " + System.getProperty("swt.autoScale", "default"));
    }

    /** With a dark system theme, Windows draws title bars and scroll bars dark from the start. */
    public static void applyThemeColors(Display display, Logger log) {
        final boolean dark = Display.isSystemDarkTheme();
        log.info("System dark theme: " + dark);
        if (dark && HostPlatform.isWindows()) {
            display.setData("org.eclipse.swt.internal.win32.useDarkModeExplorerTheme", Boolean.TRUE);
            display.setData("org.eclipse.swt.internal.win32.useShellTitleColoring", Boolean.TRUE);
        }
    }

    public static void styleLink(Link link) {
        link.setLinkForeground(link.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
    }

    /** Pixels per layout unit: 1 at 100 % zoom, 2 at 200 %; always 1 when SWT scales itself. */
    public static int getMetric(Composite control) {
        if (autoScale) return 1;
        return Math.max(1, Math.round(control.getMonitor().getZoom() / 100f));
    }

    public static Monitor getPrimaryMonitor(Display display) {
        return display.getPrimaryMonitor();
    }

    public static Rectangle getClientArea(Monitor monitor) {
        return monitor.getClientArea();
    }

    /** Client area of the monitor containing the point, else of the primary monitor. */
    public static Rectangle getMonitorArea(Point point, Display display) {
        for (Monitor monitor : display.getMonitors()) {
            if (monitor.getBounds().contains(point)) return monitor.getClientArea();
        }
        return display.getPrimaryMonitor().getClientArea();
    }

    public static Point getCenter(Rectangle r) {
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    /** The bounds shrunk and moved to lie inside the client area of their monitor. */
    public static Rectangle fitToDisplay(Rectangle bounds, Display display) {
        final Rectangle area = getMonitorArea(getCenter(bounds), display);
        final int width = Math.min(bounds.width, area.width), height = Math.min(bounds.height, area.height);
        return new Rectangle(Math.clamp(bounds.x, area.x, area.x + area.width - width),
                             Math.clamp(bounds.y, area.y, area.y + area.height - height), width, height);
    }

    /** Height of the decoration above the client area (title bar, and menu bar where it is outside). */
    public static int getTitleBarHeight(Shell shell) {
        return shell.toDisplay(0, 0).y - shell.getBounds().y;
    }
}
