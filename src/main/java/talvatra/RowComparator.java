package talvatra;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders the rows of a list in a sort order and writes each row's description.
 */
public abstract class RowComparator implements Comparator<Object> {
    private final SortOrder order;

    protected RowComparator(@NotNull SortOrder order) {
        this.order = order;
    }

    protected abstract void fillNames(@NotNull Object item, @NotNull DescriptionBuilder names);

    public abstract int compareItems(@NotNull Object item1, @NotNull Object item2, boolean ascending);

    /** Writes the description of item into names. */
    public void describe(@NotNull Object item, @NotNull DescriptionBuilder names) {
        fillNames(item, names);
    }

    @Override
    public int compare(Object item1, Object item2) {
        return compareItems(item1, item2, order == SortOrder.ASCENDING);
    }
}
