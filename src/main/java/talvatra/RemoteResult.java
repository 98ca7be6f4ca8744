package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The answer to a {@link RemoteRequest}, as text.
 */
public record RemoteResult(@NotNull String text) {
}
