package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A UI text by its English key; it shows translated.
 */
public final class LocalizedString {
    private final String key;

    public LocalizedString(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return Internationalization.translate(key, WidgetType.label, null);
    }
}
