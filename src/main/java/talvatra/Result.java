package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * A node chosen in a {@link TreeView}, found again after the tree was reloaded; null when it is
 * gone.
 */
public record Result(@Nullable SvnNode node) {
}
