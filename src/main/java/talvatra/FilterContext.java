package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * What the filters of a file list work on: the table model holding the list's rows.
 */
class FilterContext {
    final TableModel itemModel;

    FilterContext(@NotNull TableModel itemModel) {
        this.itemModel = itemModel;
    }

    /** The table showing the rows (its configuration gives the filter's pattern syntax). */
    TableView view;

    FilterContext(@NotNull TableModel itemModel, @NotNull TableView view) {
        this(itemModel);
        this.view = view;
    }
}
