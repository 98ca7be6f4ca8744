package talvatra;

import java.util.List;

/**
 * Fills a table's context menu with actions, in order, when the menu is about to show.
 */
@FunctionalInterface
public interface MenuContributor {
    void contribute(List<ColumnFactoryBase> menu);
}
