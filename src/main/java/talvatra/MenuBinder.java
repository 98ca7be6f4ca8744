/*
 * Attaches a pop-up menu to a button; the provider is stored in the button's data, and both
 * listeners read it back at event time.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Makes a button open a drop-down menu below itself; binding again replaces the menu provider.
 */
public final class MenuBinder {
    private static final String PROVIDER = "talvatra.menuProvider";

    private MenuBinder() {
    }

    public static void bind(@NotNull Button button, @NotNull MenuProvider provider) {
        // When the button is already bound, only the provider is replaced, so no second menu or
        // listener pair is added.
        final boolean bound = button.getData(PROVIDER) != null;
        button.setData(PROVIDER, provider);
        if (bound) return;

        // One menu per button, disposed together with the button after the provider is dismissed.
        final Menu menu = new Menu(button.getShell(), SWT.POP_UP);
        button.addListener(SWT.Dispose, e -> {
            ((MenuProvider) button.getData(PROVIDER)).dismiss();
            menu.dispose();
        });
        button.addListener(SWT.Selection, e -> {
            // The bottom-left corner of the button in display coordinates, so the menu opens just
            // below it.
            final Point location = button.toDisplay(0, button.getSize().y);
            ((MenuProvider) button.getData(PROVIDER)).showMenu(menu, location);
        });
    }
}
