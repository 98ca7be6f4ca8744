package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The left and right lines to match.
 */
public record LinePair(@NotNull LineHashes left, @NotNull LineHashes right) {
}
