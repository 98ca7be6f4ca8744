package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions known to the program, in menu order.
 */
public interface ActionSet {
    @Nullable
    Action get(@NotNull String id);

    @NotNull
    List<Action> getActions();
}
