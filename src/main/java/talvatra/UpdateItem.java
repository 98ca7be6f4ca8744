package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * One working-copy item to update and how deep.
 */
public record UpdateItem(@NotNull SvnTarget target, @NotNull DepthMode depth) {
}
