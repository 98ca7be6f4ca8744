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

    public static void isTrue(boolean condition) {
        check(condition);
    }

    public static void assertTrue(boolean condition) {
        check(condition);
    }

    public static void verify(boolean condition, String message) {
        check(condition, message);
    }

    public static <T> T notNull(@Nullable T value) {
        if (value == null) {
            throw new AssertionError("null");
        }
        return value;
    }

    public static <T> T checkNotNull(@Nullable T value) {
        return notNull(value);
    }

    public static <T> T assertNotNull(@Nullable T value) {
        return notNull(value);
    }

    public static <T> T nonNull(@Nullable T value) {
        return notNull(value);
    }

    /** Checks that value is not null. */
    public static void check(@Nullable Object value) {
        notNull(value);
    }
}
