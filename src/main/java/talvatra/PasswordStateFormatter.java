package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The text shown for a password state in the credentials table.
 */
public final class PasswordStateFormatter {
    private PasswordStateFormatter() {
    }

    @NotNull
    public static String format(@NotNull PasswordState state) {
        return state == PasswordState.SAVED ? "saved" : "not saved";
    }
}
