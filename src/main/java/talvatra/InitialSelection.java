package talvatra;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * The item a dialog's list starts with selected (null path: the first).
 */
public record InitialSelection(@Nullable Path path) {
}
