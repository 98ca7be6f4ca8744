package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A flag kept under its own key in a {@link PreferenceStore}, with its default.
 */
public final class BooleanPreference {
    private final String key;
    private final boolean def;
    private final PreferenceStore store;

    public BooleanPreference(@NotNull String key, boolean def, @NotNull PreferenceStore store) {
        this.key = key;
        this.def = def;
        this.store = store;
    }
}
