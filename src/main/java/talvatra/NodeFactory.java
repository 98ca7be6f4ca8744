package talvatra;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the ChangeRef of a local path in a working-copy model.
 */
public interface NodeFactory {
    /** The reference for path, which must lie in the model's working copy. */
    @NotNull ChangeRef create(@NotNull Path path, NodeKind kind);

    /** The reference for path, or null if it lies outside the model's working copy. */
    @Nullable ChangeRef findNode(@NotNull Path path, NodeKind kind);
}
