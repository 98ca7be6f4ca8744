package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A column to sort a table on, by its title, and the direction.
 */
public record SortColumn(@NotNull String title, boolean descending) {
}
