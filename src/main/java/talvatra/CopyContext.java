package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The working copy a status filter matches its entries in.
 */
public record CopyContext(@NotNull WorkingCopy workingCopy) {
}
