package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A working copy inside a status model (its root or a nested one), by its path below the root.
 */
public interface WorkingCopyEntry {
    @NotNull MergeInfoPath getPath();
}
