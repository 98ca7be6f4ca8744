package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * Told when a notification closes: with the id of the chosen action, or null when it was just
 * closed.
 */
public interface DialogCallback {
    void closed(@Nullable String actionId);
}
