package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persists and restores the UI state of {@link TabbedViewPanel} instances.
 */
public interface ViewStateStore {

    /**
     * Loads the saved state value for the specified key.
     *
     * @param key the storage key
     * @return the stored state, or {@code null} if none exists
     */
    @Nullable
    String loadValue(@NotNull String key);

    /**
     * Stores the given value for the specified key.
     *
     * @param key the storage key
     * @param value the state value
     */
    void saveValue(@NotNull String key, String value);

    /**
     * Removes the stored value for the specified key.
     *
     * @param key the storage key
     */
    void removeValue(@NotNull String key);
}
