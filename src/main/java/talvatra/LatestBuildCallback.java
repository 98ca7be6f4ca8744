/*
 * Turns the three outcomes of a latest-build check into user output. With an Authentication each
 * result goes to a message box over its shell. Without one, a found build becomes a notification
 * and up-to-date or failed results go to the log. Only found assembles a details text, and only it
 * uses the licence state.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the result of a latest-build check: in a message box when a window (authentication) asked
 * for it, otherwise a found build as a notification and the rest in the log. The text says when
 * the licence does not cover the build.
 */
public final class LatestBuildCallback {
    @NotNull
    private final UpdateChecker checker;
    @NotNull
    private final LicenseState licenseState;

    public LatestBuildCallback(@NotNull UpdateChecker checker, @NotNull LicenseState licenseState) {
        this.checker = checker;
        this.licenseState = licenseState;
    }

    /**
     * The details grow in order: the update description, then the licence note only when covers
     * returns false, then the resolved URL when resolveUrl gives one. Both the message box and the
     * notification use an id with the build number, e.g. latestBuild-1234 for build 1234, unlike
     * the fixed ids of the other two outcomes.
     */
    void found(@NotNull VersionInfo info, @Nullable Authentication authentication) {
        String details = checker.describeUpdate(info);
        if (!licenseState.covers(info)) {
            details += "\n\nYour license does not cover this build.";
        }
        final UpdateSource source = info.getUpdateSource();
        final String url = checker.resolveUrl(source != null ? source.getUrl() : null);
        if (url != null) {
            details += "\n\n" + url;
        }
        final String message = UpdateChecker.describeNewVersion(info);
        if (authentication != null) {
            ConfirmationDialogs.showMessage("latestBuild-" + info.getBuild(), "Latest Build", message, details, false, authentication.getShell());
        } else {
            FetchCallback.notify(checker.context, "latestBuild-" + info.getBuild(), message, details);
        }
    }

    /**
     * The shown text depends only on the current version; info is not read here.
     */
    void upToDate(@NotNull VersionInfo info, @Nullable Authentication authentication) {
        final String text = FetchCallback.upToDateText(checker.context.getCurrentVersion());
        if (authentication != null) {
            ConfirmationDialogs.showMessage("latestBuildUpToDate", "Latest Build", text, null, false, authentication.getShell());
        } else {
            FetchCallback.log.info(text);
        }
    }

    /**
     * The message box gets failure details built from the exception, while the log line without a
     * window carries only the exception's message, as a warning.
     */
    void failed(@NotNull Exception e, @Nullable Authentication authentication) {
        if (authentication != null) {
            ConfirmationDialogs.showMessage("latestBuildFailed", "Latest Build", "Could not check for the latest build.",
                                            FetchCallback.failureDetails(e), true, authentication.getShell());
        } else {
            FetchCallback.log.warn("Could not check for the latest build: " + e.getMessage());
        }
    }
}
