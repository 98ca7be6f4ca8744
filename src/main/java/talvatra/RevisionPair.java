package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The two repository locations a comparison shows: the older on the left, the newer on the right.
 */
public record RevisionPair(@NotNull RevisionLocation left, @NotNull RevisionLocation right) {
}
