package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * Internal consistency checks; a failed check throws an {@link AssertionError}.
 */
public final class Assertions {
    private Assertions() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    public static <T> T notNull(@Nullable T value) {
        if (value == null) {
            throw new AssertionError("null");
        }
        return value;
    }

    /** Checks that value is not null. */
    public static void check(@Nullable Object value) {
        notNull(value);
    }
}
