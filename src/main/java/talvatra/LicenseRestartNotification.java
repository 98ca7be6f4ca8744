/*
 * Restart prompt shown when a fetched license certificate extends validity. It keeps the manager
 * so its label and action can query the manager's restartHandler at display and click time. That
 * handler must therefore already have been supplied through setNotifications.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

class LicenseRestartNotification extends ActionNotification {
    final LicenseActivationManager manager;

    LicenseRestartNotification(LicenseActivationManager activationManager, String tag,
        String expiryLevel,
        String message, String acceptLabel, DialogModel dialogModel,
        DialogCallback dialogCallback, boolean newSingular, DialogContext dialogContext) {
        manager = activationManager;

        super(tag, expiryLevel, message, acceptLabel, dialogModel, dialogCallback, newSingular, dialogContext);
    }

    @Override
    public void populateMessage(@NotNull MessageContent content, @NotNull ActionBuilder actions) {
        content.append("A new license certificate with a prolongued validity has been fetched. Please restart to apply.");

        // Both labels map to the same action id, so handleAction restarts in either case;
        // canRestart changes only the wording.
        if (manager.restartHandler.canRestart())
            actions.addAction("Restart " + AppInfo.getProductName(), "restart");
        else
            actions.addAction("Exit " + AppInfo.getProductName(), "restart");
    }

    @Override
    public void handleAction(@NotNull String id) {
        // Any other action id is ignored.
        if (id.equals("restart")) {
            manager.restartHandler.restart();
        }
    }
}
