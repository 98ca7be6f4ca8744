package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One log entry as read from the repository: revision, author, date, message and changed paths.
 *
 * @param date milliseconds since the epoch
 */
public record RawEntry(long revision, @Nullable String author, long date, @Nullable String message, @NotNull List<Change> changes) {
    /** A changed path (repository-root relative, with a leading slash) and its action (A, M, D, R). */
    public record Change(@NotNull String path, char action) {
    }
}
