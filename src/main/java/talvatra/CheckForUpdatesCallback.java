/*
 * Handles the outcome of an update check. A fetched answer first stores the check time and running
 * build in CheckState, then goes on to the base class's handling. The hooks for messages, the
 * up-to-date case and failures each open a message box parented on the authentication's shell.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The callback of Help > Check for Updates: records the check and shows every result, "up to
 * date" and failures included, in a message box over the authentication's window.
 */
public final class CheckForUpdatesCallback extends FetchCallback {
    @NotNull
    private final CheckState checkState;
    @NotNull
    private final Authentication authentication;

    public CheckForUpdatesCallback(@NotNull UpdateChecker checker, @NotNull CheckState checkState,
                                   @NotNull Authentication authentication, @NotNull LicenseTransport transport) {
        super(checker);
        this.checkState = checkState;
        this.authentication = authentication;
    }

    @Override
    void fetched(@NotNull VersionInfo info) {
        // Recorded before the base handling, so the check counts as done even if showing the
        // result throws.
        checkState.recordCheck(checker.context.getCurrentVersion());
        super.fetched(info);
    }

    @Override
    void show(@NotNull String id, @NotNull String message, @NotNull String details) {
        ConfirmationDialogs.showMessage(id, "Update Check", message, details, false, authentication.getShell());
    }

    @Override
    void upToDate(@NotNull VersionInfo info) {
        // The text is built from the running version rather than the fetched info, and no details
        // are given.
        ConfirmationDialogs.showMessage("updateCheckUpToDate", "Update Check", upToDateText(checker.context.getCurrentVersion()),
                                        null, false, authentication.getShell());
    }

    @Override
    void failed(@NotNull Exception e) {
        // Passes true where the other boxes pass false, and adds the details failureDetails builds
        // from the exception.
        ConfirmationDialogs.showMessage("updateCheckFailed", "Update Check", "Could not check for updates.", failureDetails(e),
                                        true, authentication.getShell());
    }
}
