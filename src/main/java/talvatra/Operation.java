package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One entry of a commit plan: the item it acts on and, for a move or copy, where it came from.
 */
public interface Operation {
    @NotNull
    ChangeRef getRef();

    @Nullable
    RepoPath getOriginalPath();
}
