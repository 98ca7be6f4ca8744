package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Palette keys and default colors of the selection (focused and unfocused), plus the dark-mode
 * flag of the applied theme and the display's scale factor.
 */
public final class SelectionColorKeys {
    /** Set by the theme at start; null until then, so the system's dark mode is used. */
    @Nullable
    private static Boolean darkMode;

    private SelectionColorKeys() {
    }

    @NotNull
    public static String getKey(boolean focused) {
        return focused ? "selection.background.focused" : "selection.background.unfocused";
    }

    @NotNull
    public static String getForegroundKey(boolean focused) {
        return focused ? "selection.foreground.focused" : "selection.foreground.unfocused";
    }

    /** The focused selection is the system's; the unfocused one is blended halfway to the list background. */
    @NotNull
    public static Color getColor(@NotNull Display display, boolean focused) {
        final Color selection = display.getSystemColor(SWT.COLOR_LIST_SELECTION);
        return focused ? selection : ColorBlend.blend(selection, display.getSystemColor(SWT.COLOR_LIST_BACKGROUND), 0.5);
    }

    /** The dark mode chosen by the applied theme, or else whether the system runs a dark theme. */
    public static boolean isDarkMode(@NotNull Display display) {
        return darkMode != null ? darkMode : Display.isSystemDarkTheme();
    }

    public static void setDarkMode(boolean dark) {
        darkMode = dark;
    }

    /** Whole-number zoom of the primary monitor: 1 at 100%, 2 at 200%. */
    public static int getScaleFactor(@NotNull Display display) {
        return Math.max(1, Math.round(display.getPrimaryMonitor().getZoom() / 100f));
    }
}
