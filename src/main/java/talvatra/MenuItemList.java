package talvatra;

import java.util.List;

/**
 * Supplies the actions of a drop-down menu, in order, each time the menu opens.
 */
@FunctionalInterface
public interface MenuItemList {
    void addItems(List<ColumnFactoryBase> items);
}
