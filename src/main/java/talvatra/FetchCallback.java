/*
 * Turns fetched version data into notifications. fetched checks two independent cases, a higher
 * build and a different major version, and either or both can produce a notification and replace
 * the latest-build checker's update source. Only when neither case applies does upToDate log the
 * current version. show and notify raise an info notification whose body is the details text.
 * withLink appends the resolved download URL to a message.
 */
package talvatra;

import java.net.URL;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the version data of a fetch. A major version other than the current one and a newer
 * build are announced (in this base, used with experimental builds, as notifications); a source
 * that may be upgraded to becomes the latest-build checker's source. Otherwise the program is up
 * to date, which this base, like a failure, only logs.
 */
public class FetchCallback {
    static final Logger log = LoggerFactory.getLogger("q.application.update");

    @NotNull
    final UpdateChecker checker;

    public FetchCallback(@NotNull UpdateChecker checker) {
        this.checker = checker;
    }

    void fetched(@NotNull VersionInfo info) {
        final CurrentVersion current = checker.context.getCurrentVersion();
        boolean offered = false;
        // Strictly greater, so an equal or older build offers nothing.
        if (info.getBuild() > current.getBuild()) {
            final UpdateSource source = checker.getUpdateInfo(info);
            if (source != null) {
                // Without a source, the checker keeps whatever source it had before.
                checker.latestBuildChecker.setUpdateSource(source);
            }
            // The id carries the build number, so each build gets its own notification id.
            show("updateCheckNewBuild-" + info.getBuild(), UpdateChecker.describeNewVersion(info),
                 withLink(checker.describeUpdate(info), source));
            offered = true;
        }
        final MajorVersion major = info.getMajorVersion();
        // Objects.equals copes with a null version on either side, and a missing major version
        // skips this case.
        if (major != null && !Objects.equals(major.getVersion(), current.getMajorVersion())) {
            // The notification below is shown even when the upgrade is not allowed; only the
            // source change depends on this check.
            if (checker.isUpgradeAllowed(major)) {
                // An allowed major version without an update source throws NullPointerException
                // here.
                checker.latestBuildChecker.setUpdateSource(Objects.requireNonNull(major.getUpdateSource()));
            }
            show("updateCheckMajorVersion-" + major.getVersion(),
                 "Version " + major.getVersion() + " of " + AppInfo.getProductName() + " is available.",
                 withLink(UpdateChecker.describeMajorUpgrade(checker.releaseDate, major, checker.license), major.getUpdateSource()));
            offered = true;
        }
        if (!offered) {
            upToDate(info);
        }
    }

    void show(@NotNull String id, @NotNull String message, @NotNull String details) {
        notify(checker.context, id, message, details);
    }

    void upToDate(@NotNull VersionInfo info) {
        log.info(upToDateText(checker.context.getCurrentVersion()));
    }

    void failed(@NotNull Exception e) {
        log.warn("Could not check for updates: " + e.getMessage());
    }

    @NotNull
    String withLink(@NotNull String text, @Nullable UpdateSource source) {
        // The cast keeps a null argument typed as URL.
        final String url = checker.resolveUrl(source != null ? source.getUrl() : (URL) null);
        // When a URL is found, the text "X" becomes "X", a blank line, then the URL; otherwise the
        // text is returned as is.
        return url != null ? text + "\n\n" + url : text;
    }

    @NotNull
    static String upToDateText(@NotNull CurrentVersion current) {
        return AppInfo.getProductName() + " " + current.getVersion() + " (build #" + current.getBuild() + ") is up to date.";
    }

    @NotNull
    static String failureDetails(@NotNull Exception e) {
        // For a server error the code is included; otherwise the message is used, or the
        // exception's toString when the message is null.
        return e instanceof LicenseServerException serverException
               ? "The update server answered " + serverException.getCode() + ": " + e.getMessage()
               : String.valueOf(e.getMessage() != null ? e.getMessage() : e);
    }

    static void notify(@NotNull UpdateContext context, @NotNull String id, @NotNull String message, @NotNull String details) {
        new ActionNotification("updateCheck", id, "Update Check", message, DialogModel.INFO, null, true, context.getNotifications()) {
            @Override
            public void populateMessage(@NotNull MessageContent content, @NotNull ActionBuilder actions) {
                content.append(details);
            }
        }.show();
    }
}
