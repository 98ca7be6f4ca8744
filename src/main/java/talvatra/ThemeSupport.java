package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Glue between widgets and the theme: the style state a control carries (the "#state" part of
 * palette keys), re-theming on system changes, and self-theming widgets ({@link ThemeTarget}).
 */
public final class ThemeSupport {
    private static final String STATE_KEY = "talvatra.theme.state";

    private ThemeSupport() {
    }

    /** Themes all shells again when the system settings (colors, fonts) change. */
    public static void attach(@NotNull Display display, @NotNull ThemeColors colors) {
        display.addListener(SWT.Settings, event -> {
            for (Shell shell : display.getShells()) {
                shell.reskin(SWT.ALL);
            }
        });
    }

    /** Gives the control a style state and themes it again. */
    public static void apply(@Nullable String state, @NotNull Control control) {
        control.setData(STATE_KEY, state);
        control.reskin(SWT.NONE);
    }

    @Nullable
    public static String getStyleState(@NotNull Control control) {
        return (String) control.getData(STATE_KEY);
    }

    /** A {@link ThemeTarget} themes itself; returns whether it did. */
    public static boolean handleCustom(@NotNull Control control, @NotNull ThemeColors colors) {
        if (control instanceof ThemeTarget target) {
            target.applyTheme(colors);
            return true;
        }
        return false;
    }

    public static void setBackground(@NotNull Color color, @NotNull Control control) {
        control.setBackground(color);
    }

    public static void setForeground(@NotNull Color color, @NotNull Control control) {
        control.setForeground(color);
    }
}
