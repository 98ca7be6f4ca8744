package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The sort orders of row lists.
 */
public final class SortOrders {
    private SortOrders() {
    }

    /** Rows sort ascending unless the user chose otherwise. */
    public static @NotNull SortOrder defaultOrder() {
        return SortOrder.ASCENDING;
    }
}
