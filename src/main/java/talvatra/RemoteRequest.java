package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A request sent over {@link RemoteCallbacks}: the location it is about.
 */
public record RemoteRequest(@NotNull RevisionLocation location) {
}
