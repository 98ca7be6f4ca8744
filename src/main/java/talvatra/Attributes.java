package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * The single item an action was invoked on (none when several or none are selected).
 */
public record Attributes(@Nullable Item item) {
    /** True when there is an item, and it is a file if filesOnly. */
    public boolean matches(boolean filesOnly) {
        return item != null && (!filesOnly || item.isFile());
    }

    @Nullable
    public Item getItem() {
        return item;
    }
}
