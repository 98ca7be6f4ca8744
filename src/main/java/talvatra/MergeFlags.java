package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * How a revision is merged: whether local changes of the target may be merged into (force), and
 * the working-copy item merged into.
 */
public record MergeFlags(boolean allowLocalChanges, @Nullable SvnTarget getLocation) {
}
