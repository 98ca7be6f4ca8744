package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of commands and messages, by their English key.
 */
public final class Messages {
    private Messages() {
    }

    @NotNull
    public static LocalizedString get(@NotNull String key) {
        return new LocalizedString(key);
    }

    @NotNull
    public static LocalizedString message(@NotNull String key) {
        return new LocalizedString(key);
    }
}
