package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * A URL being refreshed: the handle of its last progress report (null before the first) and
 * whether it is being updated from the repository (false: listed from what was fetched).
 */
public record PendingState(@Nullable Long handle, boolean update) {
}
