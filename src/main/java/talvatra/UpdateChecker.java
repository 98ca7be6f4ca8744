/*
 * Decides when and how the application looks for newer versions and reports them. A static
 * initializer folds several configuration keys, including older spellings, into the enabled and
 * automatic flags once per class load. Instances hold the license, the update context and a
 * latest-build URL. Each public check method first calls SwtDisplay.checkSwtThread, then builds a
 * fetch or latest-build task with a callback that receives this checker and hands it to an
 * executor. The package-private helpers decide whether an offered build is newer, whether a major
 * upgrade is allowed and how to word the messages.
 */
package talvatra;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.miratra.q.io.FileUtil;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdateChecker {
  private static final Logger log = LoggerFactory.getLogger("q.application.update");

  /**
   * Set once in the static block from updateCheck.enabled, whose default comes from the older
   * disable and checkForNewVersion keys.
   */
  @SuppressWarnings("ConstantConditions")
  public static final boolean enabled;

  /**
   * Whether background checks run on their own; it is false whenever checks are disabled or
   * experimental builds are configured.
   */
  private static final boolean automaticCheck;

  /**
   * When set, manual checks are refused with a message, background checks skip all gating, and
   * refreshLatestBuild always upgrades to the latest build.
   */
  public static final boolean experimentalBuilds = AppConfig.getBoolean(
    "updateCheck.experimentalBuilds", false);

  /**
   * Forces every background check past the disabled mode and the too-early test, like the force
   * file but lasting for the whole run.
   */
  private static final boolean forceCheck = AppConfig.getBoolean(
    "updateCheck.force", false);

  /**
   * Makes refreshLatestBuild point the latest-build checker at the configured URL even when the
   * caller does not force it.
   */
  private static final boolean alwaysUpgradeToLatestBuild = AppConfig.getBoolean(
    "updateCheck.alwaysUpgradeToLatestBuild", false);

  static {
    // The dashed spelling is only the default of the camel-case key, so the camel-case key wins
    // when both are set.
    final boolean disableCheckForNewVersion = AppConfig.getBoolean(
      "disableCheckForNewVersion",
      AppConfig.getBoolean("disable-check-for-new-version", false));
    final boolean checkForNewVersion = AppConfig.getBoolean("checkForNewVersion", true);
    final boolean updateCheck = AppConfig.getBoolean("updateCheck", AppConfig.getBoolean("update-check", true));

    // With no keys set, disable is false and checkForNewVersion is true, so enabled is true;
    // without experimental builds, automaticCheck then follows updateCheck, which defaults to
    // true.
    enabled = AppConfig.getBoolean("updateCheck.enabled", !disableCheckForNewVersion && checkForNewVersion);
    automaticCheck = enabled && !experimentalBuilds && AppConfig.getBoolean("updateCheck.automatic", updateCheck);
  }

  @Contract("!null -> !null")
  public static @Nullable String resolveUpdateUrl(@Nullable String defaultUrl) {
    // Looks up updateCheck.url, then the older updateCheckUrl, then the default, so the contract
    // holds: a non-null default gives a non-null result.
    return AppConfig.getString("updateCheck.url", AppConfig.getString("updateCheckUrl", defaultUrl));
  }

  public static String buildUpdateUrl(@NotNull String product, @NotNull ActivationSettings settings) {
    // For example, product "talvatra" without experimental builds gives a path ending in
    // "/talvatra/latest-" followed by the edition name.
    return "https://update.vendor.example/" + product + "/" + (experimentalBuilds ? "experimental" : "latest") + "-" + settings.getEditionName();
  }

  /**
   * Directory of the force-check marker; setStateDir must be called before createForceCheckFile or
   * checkIfDue, since both resolve the marker against it.
   */
  @Nullable
  private static Path stateDir;

  public static void setStateDir(@NotNull Path path) {
    stateDir = path;
  }

  /**
   * Leaves a marker that makes the next background check run regardless of mode and timing; an
   * existing file is kept and an I/O failure is only logged.
   */
  public static void createForceCheckFile() {
    try {
      Path file = getForceCheckFile();
      if (!Files.isRegularFile(file)) {
        Files.createFile(file);
      }
    } catch (IOException e) {
      log.error(e.getMessage(), e);
    }
  }

  /**
   * Null when the configured or default specification is missing or malformed; checkLatestBuild
   * then only logs, and refreshLatestBuild leaves the checker's source alone.
   */
  @Nullable
  final URL latestBuildUrl;

  /**
   * May be null, since the constructor accepts a nullable date.
   */
  final Date releaseDate;
  final License license;
  final UpdateContext context;
  final LatestBuildChecker latestBuildChecker;

  public UpdateChecker(@NotNull License license,
                       @NotNull UpdateContext context,
                       @Nullable Date releaseDate,
                       String defaultLatestBuildUrl) {
    this.context = context;
    this.releaseDate = releaseDate;
    this.license = license;

    // The updateCheck.latestBuildUrl setting overrides the URL the caller supplies.
    final String latestBuildUrlSpecification = AppConfig.getString("updateCheck.latestBuildUrl", defaultLatestBuildUrl);
    URL latestBuildUrl = null;
    try {
      latestBuildUrl = URI.create(latestBuildUrlSpecification).toURL();
    } catch (MalformedURLException | IllegalArgumentException | NullPointerException e) {
      log.error("Invalid URL " + latestBuildUrlSpecification, e);
    }
    this.latestBuildUrl = latestBuildUrl;

    // Built once per checker from the context and the static experimental flag; refreshLatestBuild
    // reuses it on every call.
    latestBuildChecker = new LatestBuildChecker(
      context.getCurrentVersion(),
      context.getExecutor(),
      context.getStateStore(),
      experimentalBuilds
    );
  }

  /**
   * Check started by the user: unlike checkIfDue it ignores the check mode and timing, and passes
   * the authentication to both the task and the callback.
   */
  public void checkForUpdates(@NotNull LicenseTransport transport, @NotNull Authentication authentication) {
    SwtDisplay.checkSwtThread();

    // Disabled checks and configured experimental builds each end with an explanatory dialog and
    // no network request.
    if (!enabled) {
      ConfirmationDialogs.showMessage(
        "qUpdateCheckDisabled",
        "Update Check",
        "Update Check has been disabled in the system properties.",
        "Please contact your administrator.",
        false,
        authentication
      );
      return;
    }

    if (experimentalBuilds) {
      ConfirmationDialogs.showMessage(
        "qUpdateCheckExperimentalBuilds",
        "Update Check",
        "Experimental Builds are configured.",
        "Regular builds won't be fetched.",
        false,
        authentication
      );
      return;
    }

    final CheckState checkState = context.getCheckState();
    FetchTask task = FetchTasks.create(
      true,
      TransportKind.DEFAULT,
      transport,
      Collections.emptyMap(),
      new CheckForUpdatesCallback(this, checkState, authentication, transport),
      context,
      authentication
    );
    context.getExecutor().execute(task);
  }

  /**
   * Start-up entry point; the same as checkIfDue with no extra system parameters.
   */
  public void checkInBackground(@NotNull Executor executor,
                                @NotNull LicenseTransport transport) {
    SwtDisplay.checkSwtThread();

    checkIfDue(executor, transport, Collections.emptyMap());
  }

  public void checkIfDue(@NotNull Executor executor,
                         @NotNull LicenseTransport transport,
                         @NotNull Map systemParameters) {
    SwtDisplay.checkSwtThread();

    // Experimental builds bypass the automatic flag, the force file, the mode and the timing, and
    // always fetch with a callback that receives only this checker.
    if (experimentalBuilds) {
      fetchVersionInfo(executor, transport, systemParameters);
      return;
    }

    if (!automaticCheck) {
      // automatic update checks are disabled
      return;
    }

    // The marker is deleted as soon as it is seen, so it forces exactly one check.
    final Path forceCheckFile = getForceCheckFile();
    boolean force = forceCheck;
    if (Files.isRegularFile(forceCheckFile)) {
      log.info("Update check forced by '" + forceCheckFile + "'");
      force = true;
      FileUtil.delete(forceCheckFile);
    }

    log.info("Checking for new version");

    final CurrentVersion version = context.getCurrentVersion();
    final CheckState checkState = context.getCheckState();
    final boolean notFirstRun = !version.isFirstRun();

    // A disabled mode still lets the first run and forced checks through. Example: mode DISABLED,
    // a second run, no force file and updateCheck.force false returns here.
    if (checkState.getMode() == CheckMode.DISABLED && notFirstRun && !force) {
      log.info("  ... disabled.");
      return;
    }

    // Timing is judged by the check state against the current version; forcing skips this test.
    if (!force && checkState.isTooEarly(version)) {
      log.info("  ... last check too early.");
      return;
    }

    log.info("  ... connecting.");

    // Background fetch without authentication; the callback receives the executor and transport as
    // well as the check state.
    FetchTask task = FetchTasks.create(
      false,
      TransportKind.DEFAULT,
      transport,
      systemParameters,
      new VersionCheckCallback(this, executor, checkState, transport),
      context,
      null
    );
    executor.execute(task);
  }

  public void checkLatestBuild(@NotNull LicenseTransport transport, @NotNull Authentication authentication) {
    SwtDisplay.checkSwtThread();

    // Without a valid latest-build URL nothing is scheduled.
    if (latestBuildUrl == null) {
      log.error("No latest build URL configured.");
      return;
    }

    final CheckState checkState = context.getCheckState();
    LatestBuildCheckTask task = new LatestBuildCheckTask(this, checkState, transport, authentication);
    context.getExecutor().execute(task);
  }

  /**
   * The forceCheck parameter shadows the static flag of the same name, so inside this method the
   * updateCheck.force setting plays no part.
   */
  public void refreshLatestBuild(boolean forceCheck,
                                 @NotNull LicenseTransport transport) {
    SwtDisplay.checkSwtThread();

    final CheckState checkState = context.getCheckState();
    // Everything in the lambda runs on the context's executor, not on the calling thread.
    context.getExecutor().execute(() -> {
      // Example: forceCheck false, alwaysUpgradeToLatestBuild false and no experimental builds
      // give false, so the source is not replaced and check is told not to upgrade.
      final boolean upgradeToLatestBuild = forceCheck || alwaysUpgradeToLatestBuild || experimentalBuilds;

      if (latestBuildUrl != null && upgradeToLatestBuild) {
        latestBuildChecker.setUpdateSource(new UpdateSource(latestBuildUrl));
      }

      final LatestBuildCallback callback = new LatestBuildCallback(this, new LicenseState(license, null));
      latestBuildChecker.check(upgradeToLatestBuild, checkState.getSettings(), transport, callback, null);
    });
  }

  /**
   * Fetch used only for experimental builds.
   */
  private void fetchVersionInfo(@NotNull Executor executor, @NotNull LicenseTransport transport, @NotNull Map systemParameters) {
    FetchTask task = FetchTasks.create(
      false,
      TransportKind.DEFAULT,
      transport,
      systemParameters,
      new FetchCallback(this),
      context,
      null
    );
    executor.execute(task);
  }

  @NotNull
  String describeUpdate(@NotNull VersionInfo versionInfo) {
    final String customMessage = versionInfo.getCustomMessage();
    if (customMessage != null) {
      return customMessage;
    }

    final int build = versionInfo.getBuild();
    return "Version " + versionInfo.getVersion() + ", build #" + build + " is available.";
  }

  @Nullable
  final UpdateSource getUpdateInfo(VersionInfo versionInfo) {
    final UpdateSource updateSource = versionInfo.getUpdateSource();
    final String newVersion = versionInfo.getVersion();
    if (updateSource == null) {
      log.debug("No update-info specified for '" + newVersion + "'.");
      return null;
    }

    final int newBuild = versionInfo.getBuild();
    final int currentBuild = context.getCurrentVersion().getBuild();
    if (currentBuild >= newBuild) {
      log.debug("Won't fetch older build '" + newVersion + "'.");
      return null;
    }

    return updateSource;
  }

  /**
   * Returns false at the first failing test, in this order: no update source, same major version,
   * an earlier release date, a license without upgrade support, a license that does not cover the
   * new version at its release date.
   */
  boolean isUpgradeAllowed(MajorVersion majorVersion) {
    final UpdateSource updateSource = majorVersion.getUpdateSource();
    if (updateSource == null) {
      log.debug("No update-info specified for '" + majorVersion.getVersion() + "'.");
      return false;
    }

    final String newVersion = majorVersion.getVersion();
    final CurrentVersion currentVersion = context.getCurrentVersion();
    if (Objects.equals(newVersion, currentVersion.getMajorVersion())) {
      log.debug("Won't upgrade to identical major version.");
      return false;
    }

    final Date newReleaseDate = majorVersion.getReleaseDate();
    if (newReleaseDate.before(currentVersion.getReleaseDate())) {
      log.debug("Can't upgrade to a major version which was released earlier than this version.");
      return false;
    }

    if (!license.isUpgradeSupported()) {
      log.debug("Upgrade to major version '" + newVersion + "' is in general not supported.");
      return false;
    }

    if (!license.covers(newVersion, newReleaseDate)) {
      log.debug("Upgrade to major version '" + newVersion + "' is not convered by license.");
      return false;
    }

    return true;
  }

  @Nullable
  String resolveUrl(@Nullable URL url) {
    if (url == null) {
      return null;
    }
    return expandUrlPlaceholders(url);
  }

  // Replaces ${...} placeholders from the context; without placeholders, referrer and edition parameters are added.
  private String expandUrlPlaceholders(URL url) {
    String urlString = url.toExternalForm();
    // Example: for ${lang} and a placeholder entry "langde", the match becomes the encoded "de";
    // the first entry that starts with the name wins. A name with no matching entry is not
    // replaced, so its ${...} text is copied through by the next appendReplacement or by
    // appendTail.
    if (urlString.contains("${")) {
      final Matcher matcher = Pattern.compile("\\$\\{([^}]+)\\}").matcher(urlString);
      final StringBuilder builder = new StringBuilder();
      while (matcher.find()) {
        final String var = matcher.group(1);
        for (final String placeholder : context.getPlaceholders()) {
          if (placeholder.startsWith(var)) {
            matcher.appendReplacement(builder, Matcher.quoteReplacement(PathFormatter.encode(placeholder.substring(var.length()), true)));
            break;
          }
        }
      }
      matcher.appendTail(builder);
      urlString = builder.toString();
    } else {
      // Parameters go before any fragment. Example: "page#top" becomes
      // "page?referrer=program&edition=" plus the encoded edition plus "#top"; a URL that already
      // holds "?" gets "&" instead.
      int hashIndex = urlString.indexOf('#');
      StringBuilder builder = new StringBuilder();
      builder.append(hashIndex < 0 ? urlString : urlString.substring(0, hashIndex));
      builder.append(urlString.contains("?") ? "&" : "?");
      builder.append("referrer=program&edition=");
      builder.append(PathFormatter.encode(context.getEdition(), true));
      if (hashIndex >= 0) {
        builder.append(urlString.substring(hashIndex));
      }
      urlString = builder.toString();
    }
    return urlString;
  }

  @NotNull
  private static Path getForceCheckFile() {
    return stateDir.resolve("FORCE_UPDATE_CHECK");
  }

  @NotNull
  static String describeMajorUpgrade(@Nullable Date currentReleaseDate,
                                             MajorVersion newVersion,
                                             License license) {
    if (currentReleaseDate == null) {
      return "Please upgrade to this new version.";
    }

    return license.covers(newVersion.getVersion(), newVersion.getReleaseDate())
      ? "You may upgrade to this new version for free."
      : "Note that this is a major new version, but your free upgrade period has already expired. " +
      "You are welcome to evaluate the new version for free. If you like it, you may purchase an " +
      "update license for a reduced price.";
  }

  @NotNull
  static String describeNewVersion(VersionInfo versionInfo) {
    final String newVersionMessage = versionInfo.getNewVersionMessage();
    if (newVersionMessage != null) {
      return newVersionMessage;
    }
    return "A new version of " + AppInfo.getProductName() + " is available.";
  }
}
