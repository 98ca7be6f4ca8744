package talvatra;

import org.apache.subversion.javahl.SubversionException;
import org.jetbrains.annotations.NotNull;

/**
 * Reports an SVN error of background work: to the log and in a message over the owning window.
 */
public final class ErrorHandler {
    private ErrorHandler() {
    }

    public static void handle(@NotNull SubversionException error, @NotNull Authentication owner, @NotNull Logger log) {
        log.warn("SVN error", error);
        if (owner.isDisposed()) {
            return;
        }
        owner.getShell().getDisplay().asyncExec(() -> {
            if (!owner.isDisposed()) {
                ConfirmationDialogs.showMessage(null, "Error", error.getMessage(), null, true, owner.getShell());
            }
        });
    }
}
