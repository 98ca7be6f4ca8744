/*
 * Holds the menu-kind names, adds the extra and windows menus to an action catalog, builds a
 * shell's menu bar from an action set, and converts shortcuts between text and SWT accelerator
 * values. parseShortcut and formatShortcut are inverses for modifiers, single characters and
 * function keys.
 */
package talvatra;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The menu kinds of the catalogs, the shortcut notation ("Ctrl+Shift+Q", "F5") and the menu bar
 * built from the registered actions.
 */
public final class Menus {
    public static final String CORE = "core";
    public static final String EXTRA = "extra";
    public static final String WINDOWS = "windows";
    public static final String LOG = "log";

    private Menus() {
    }

    public static void populate(@NotNull ActionCatalog catalog, @NotNull ActionList registry, @NotNull Config config) {
        catalog.addMenu(EXTRA, config, registry);
    }

    public static void populateWindows(@NotNull ActionCatalog catalog, @NotNull ActionList registry, @NotNull Config config) {
        catalog.addMenu(WINDOWS, config, registry);
    }

    /** One drop-down per menu name, in the order the menus first appear among the actions. */
    @NotNull
    public static Menu createMenuBar(@NotNull Shell shell, @NotNull ActionSet actions) {
        // The insertion-ordered map makes the drop-downs appear in the order their menu names
        // first occur.
        final Menu bar = new Menu(shell, SWT.BAR);
        final Map<String, Menu> menus = new LinkedHashMap<>();
        for (Action action : actions.getActions()) {
            final Menu menu = menus.computeIfAbsent(action.getMenu(), name -> {
                final MenuItem header = new MenuItem(bar, SWT.CASCADE);
                header.setText(Internationalization.translate(name, WidgetType.menu, shell));
                final Menu dropDown = new Menu(shell, SWT.DROP_DOWN);
                header.setMenu(dropDown);
                // Each time the drop-down opens, every attached action refreshes its item.
                dropDown.addListener(SWT.Show, e -> {
                    for (MenuItem item : dropDown.getItems()) {
                        if (item.getData() instanceof Action a) a.update();
                    }
                });
                return dropDown;
            });
            final MenuItem item = new MenuItem(menu, action.isCheckable() ? SWT.CHECK : SWT.PUSH);
            // The action stored as item data is what the show listener finds when it refreshes.
            item.setData(action);
            action.attach(item);
        }
        shell.setMenuBar(bar);
        return bar;
    }

    /**
     * Modifier names ignore case and are OR-ed in; e.g. "Ctrl+Shift+Q" gives MOD1|SHIFT|'q'.
     */
    public static int parseShortcut(@NotNull String text) {
        int result = 0;
        for (String part : text.split("\\+")) {
            switch (part.toLowerCase(Locale.ROOT)) {
                case "ctrl" -> result |= SWT.MOD1;
                case "shift" -> result |= SWT.SHIFT;
                case "alt" -> result |= SWT.ALT;
                default -> {
                    // A part such as "F5" becomes SWT.F1 + 4; a lone "F" is taken as the character
                    // 'f'.
                    if (part.length() > 1 && (part.charAt(0) == 'F' || part.charAt(0) == 'f')) {
                        result |= SWT.F1 + Integer.parseInt(part.substring(1)) - 1;
                    } else {
                        // Keys are stored lower-case, so "Q" and "q" give the same accelerator.
                        result |= Character.toLowerCase(part.charAt(0));
                    }
                }
            }
        }
        return result;
    }

    @NotNull
    public static String formatShortcut(int accelerator) {
        final StringBuilder text = new StringBuilder();
        // MOD1 is shown as Cmd on macOS and as Ctrl elsewhere.
        if ((accelerator & SWT.MOD1) != 0) text.append(HostPlatform.isMac() ? "Cmd+" : "Ctrl+");
        if ((accelerator & SWT.SHIFT) != 0) text.append("Shift+");
        if ((accelerator & SWT.ALT) != 0) text.append("Alt+");
        // KEY_MASK drops the modifier bits and keeps only the key.
        final int key = accelerator & SWT.KEY_MASK;
        if (key >= SWT.F1 && key <= SWT.F20) {
            text.append('F').append(key - SWT.F1 + 1);
        } else {
            // Character keys are shown upper-case, so MOD1|SHIFT|'q' formats as "Ctrl+Shift+Q".
            text.append(Character.toUpperCase((char) key));
        }
        return text.toString();
    }
}
