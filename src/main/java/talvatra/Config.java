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

    public Config() {
    }

    /** A copy of the given config, to add further handlers to. */
    public Config(@NotNull Config base) {
        handlers.putAll(base.handlers);
    }

    public Config put(@NotNull String actionId, @NotNull Runnable handler) {
        handlers.put(actionId, handler);
        return this;
    }

    @Nullable
    public Runnable getHandler(@NotNull String actionId) {
        return handlers.get(actionId);
    }
}
