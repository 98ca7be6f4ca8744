/*
 * Rebuilds a drop-down menu each time it is shown. Old items are disposed, the MenuItemList fills
 * a fresh action list, and each action becomes a push item whose label and enabled state are read
 * after its refresh.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills a drop-down menu with one item per action of a MenuItemList and shows it.
 */
public final class ItemsMenuProvider implements MenuProvider {
    private final MenuItemList itemList;

    public ItemsMenuProvider(@NotNull MenuItemList itemList) {
        this.itemList = itemList;
    }

    @Override
    public void showMenu(@NotNull Menu menu, @Nullable Point location) {
        // Disposing the previous items first keeps repeated showings from stacking duplicate
        // entries.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        final List<ColumnFactoryBase> actions = new ArrayList<>();
        itemList.addItems(actions);
        for (ColumnFactoryBase action : actions) {
            // The refresh comes before getLabel and isActive are read, so the item shows the
            // action's current state.
            action.refresh();
            final MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(action.getLabel());
            item.setEnabled(action.isActive());
            item.addListener(SWT.Selection, e -> action.perform());
        }
        // With a null location the menu keeps whatever position it already has.
        if (location != null) {
            menu.setLocation(location);
        }
        menu.setVisible(true);
    }
}
