package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A number kept under its own key in a {@link PreferenceStore}; 0 while none is stored.
 */
public final class LongPreference {
    private final String key;
    private final PreferenceStore store;

    public LongPreference(@NotNull String key, @NotNull PreferenceStore store) {
        this.key = key;
        this.store = store;
    }

    public long get() {
        final String value = store.loadValue(key);
        try {
            return value != null ? Long.parseLong(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void set(long value) {
        store.saveValue(key, String.valueOf(value));
    }
}
