package talvatra;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the catalogs' actions run: a handler per action id. Catalog entries without a handler are
 * left out of the menus. An id given an action also takes the action's own rule for when its menu
 * item is enabled.
 */
public final class Config {
    private final Map<String, Runnable> handlers = new HashMap<>();
    private final Map<String, Supplier<? extends ColumnFactoryBase>> rules = new HashMap<>();
    private final Map<String, Action> actions = new HashMap<>();

    public Config() {
    }

    /** A copy of the given config, to add further handlers to. */
    public Config(@NotNull Config base) {
        handlers.putAll(base.handlers);
        rules.putAll(base.rules);
        actions.putAll(base.actions);
    }

    public Config put(@NotNull String actionId, @NotNull Runnable handler) {
        handlers.put(actionId, handler);
        return this;
    }

    /** Runs the action the supplier gives; the menu item is enabled while that action's rule holds. */
    public Config put(@NotNull String actionId, @NotNull Supplier<? extends ColumnFactoryBase> action) {
        return put(actionId, () -> action.get().perform(), action);
    }

    /** Runs the handler; the menu item is enabled while the rule of the action the supplier gives holds. */
    public Config put(@NotNull String actionId, @NotNull Runnable handler, @NotNull Supplier<? extends ColumnFactoryBase> rule) {
        rules.put(actionId, rule);
        return put(actionId, handler);
    }

    /** The action whose rule enables the id's menu item, null when the item is always enabled. */
    @Nullable
    public Supplier<? extends ColumnFactoryBase> getRule(@NotNull String actionId) {
        return rules.get(actionId);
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
