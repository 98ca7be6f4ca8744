package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * Picking a fallback when a value is missing.
 */
public final class Fallbacks {
    private Fallbacks() {
    }

    @Nullable
    public static <T> T firstNonNull(@Nullable T first, @Nullable T second) {
        return first != null ? first : second;
    }
}
