package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Where a notification goes when it is shown; the NotificationManager is the one used.
 */
public interface DialogContext {
    void post(@NotNull ActionNotification notification);
}
