package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's choices contradict each other; carries a title and a detail for the message shown.
 */
public class ConflictException extends Exception {
    private final String title;
    private final String detail;

    public ConflictException(@NotNull String title, @Nullable Throwable cause, @NotNull String message, @Nullable String detail) {
        super(message, cause);
        this.title = title;
        this.detail = detail;
    }

    public @NotNull String getTitle() {
        return title;
    }

    public @Nullable String getDetail() {
        return detail;
    }
}
