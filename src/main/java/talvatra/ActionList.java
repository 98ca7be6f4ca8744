package talvatra;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Actions by id in the order they were added; a later action with the same id replaces the earlier.
 */
public final class ActionList implements ActionSet {
    private final Map<String, Action> actions = new LinkedHashMap<>();

    public void add(@NotNull Action action) {
        actions.put(action.getId(), action);
    }

    @Override
    @Nullable
    public Action get(@NotNull String id) {
        return actions.get(id);
    }

    @Override
    @NotNull
    public List<Action> getActions() {
        return new ArrayList<>(actions.values());
    }
}
