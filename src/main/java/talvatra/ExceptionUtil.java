package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Exception helpers.
 */
public final class ExceptionUtil {
    private ExceptionUtil() {
    }

    /** The innermost cause of the chain. */
    @NotNull
    public static Throwable getRootCause(@NotNull Throwable t) {
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }
}
