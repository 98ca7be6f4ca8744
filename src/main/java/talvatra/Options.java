package talvatra;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings a window keeps while it is open (dialog sizes, last choices), by key.
 */
public final class Options {
    private final Map<String, String> values = new HashMap<>();

    @Nullable
    public String get(@NotNull String key) {
        return values.get(key);
    }

    public void put(@NotNull String key, @NotNull String value) {
        values.put(key, value);
    }
}
