package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named node of a tree with its parent (null at the root).
 */
public interface NodeMarker {
    @NotNull
    String getName();

    @Nullable
    NodeMarker getParent();
}
