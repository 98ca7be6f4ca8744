package talvatra;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the catalogs' actions run: a handler per action id. Catalog entries without a handler are
 * left out of the menus.
 */
public final class Config {
    private final Map<String, Runnable> handlers = new HashMap<>();
    private final Map<String, Action> actions = new HashMap<>();

    public Config() {
    }

    /** A copy of the given config, to add further handlers to. */
    public Config(@NotNull Config base) {
        handlers.putAll(base.handlers);
        actions.putAll(base.actions);
    }

    public Config put(@NotNull String actionId, @NotNull Runnable handler) {
        handlers.put(actionId, handler);
        return this;
    }

    /** The action itself as the menu item's action (e.g. a checkable one, whose item shows its state). */
    public Config put(@NotNull String actionId, @NotNull Action action) {
        actions.put(actionId, action);
        return put(actionId, action::perform);
    }

    @Nullable
    public Action getAction(@NotNull String actionId) {
        return actions.get(actionId);
    }

    @Nullable
    public Runnable getHandler(@NotNull String actionId) {
        return handlers.get(actionId);
    }
}
