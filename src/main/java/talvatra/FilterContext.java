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
}
