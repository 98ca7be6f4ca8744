/*
 * Decides which license the application runs under and saves license material to disk.
 * evaluateLicense derives the status. A license file that is VALID, whether read from the store or
 * detected by it, wins. Otherwise an evaluation token from the settings directory yields
 * EVALUATION or EVALUATION_EXPIRED, and without one the result is NONE. setLicense latches the
 * first accepted license into currentLicense, currentLicenseFile and evaluationLicense, and later
 * calls leave them unchanged. Files that are fetched, checked or installed pass through
 * storeLicense, which keeps at most three backups and a .url sidecar naming the on-premise server.
 * initialize must run before status, fetch or import calls, and initServerClient must run before
 * createDialogModel or configureServer.
 */
package talvatra;

import com.miratra.sc.application.DeadlineTimer;
import com.miratra.sc.application.RestartHandler;
import com.miratra.sc.application.util.ScVmType;
import com.miratra.q.io.FileCopier;
import com.miratra.util.io.FileSource;
import com.miratra.q.io.FileUtil;
import com.miratra.util.io.PathDisplay;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseActivationManager {
    /**
     * Delays in milliseconds, read once from configuration by the static initializer when the
     * class loads.
     */
    private static final long initialDelay;
    private static final long periodicDelay;
    private static final long errorDelay;
    private static final long fetchDelay;
    private static final long onPremiseDelay;

    private final String userAgent;
    private final LicenseStore licenseStore;
    private final ActivationSettings settings;
    private final @NotNull Map properties;

    private LicenseParser licenseParser;
    private @NotNull Supplier gitEmailSupplier;
    private ServerContext serverContext;
    private TransportConfig transportConfig;

    private LicenseTransport transport;
    private LicenseServerClient serverClient;

    private ActivationLog activationLog;
    private LicenseEventSink eventSink;
    private NotificationManager notificationManager;
    /**
     * Visible in the package so LicenseRestartNotification can query and call it; supplied by
     * setNotifications.
     */
    RestartHandler restartHandler;

    /**
     * Latched by setLicense; null until evaluateLicense has accepted a valid file or an evaluation
     * token.
     */
    private LicenseInfo currentLicense;
    private @Nullable LicenseFile currentLicenseFile;
    /**
     * Non-null only while running on an evaluation; LicenseSummary reads it directly to switch its
     * type, name and suffix.
     */
    @Nullable EvaluationLicense evaluationLicense;

    /**
     * Shared with LicenseSummary, which passes its license list into descriptions during an
     * evaluation.
     */
    final LicenseCatalog licenseCatalog;

    private final ScVmType vmType;
    
    public static @NotNull String getUserAgent() {
        String productCode = AppInfo.getEmail();

        String hwVersion;

        // A non-empty email from AppInfo is returned as it is. Otherwise the result is the app
        // version plus a platform tag, with the dots in the OS version turned into underscores.
        // For example, version 3.2 on a Mac with OS version 14.1 gives 3.2@mac-14_1.
        if (!Strings.isEmpty(productCode))
            return productCode;

        if (HostPlatform.isWindows()) {
            hwVersion = "win-" + AppConfig.osVersion.replace('.', '_');
        }
        else if (HostPlatform.isMac()) {
            hwVersion = "mac-" + AppConfig.osVersion.replace('.', '_');
        }
        else if (HostPlatform.isWsl())
            hwVersion = "wsl";
        else
            hwVersion = "linux";

        return AppConfig.version + "@" + hwVersion;
    }

    public LicenseActivationManager(
        @NotNull String newUserAgent,
        @NotNull LicenseStore newLicenseStore,
        @NotNull ActivationSettings newSettings,
        @NotNull Map properties
    ) {
        userAgent = newUserAgent;
        licenseStore = newLicenseStore;
        settings = newSettings;
        this.properties = properties;
        // Default email source until initialize supplies one; fetchOnPremiseLicense reads it at
        // call time, not here.
        gitEmailSupplier = () -> AppInfo.getEmail();
        licenseCatalog = LicenseCatalog.getInstance();
        // Detected once and handed to the parser and to every LicenseFetcher.
        vmType = ScVmType.detect();
    }

    public final void initialize(Supplier newGitEmailSupplier, @NotNull ServerContext newServerContext, @NotNull TransportConfig newTransportConfig) {
        gitEmailSupplier = newGitEmailSupplier;
        serverContext = newServerContext;
        transportConfig = newTransportConfig;

        // The parser and every LicenseFetcher share the transport built here. Until this runs,
        // transport and licenseParser are null, and status, fetch and import calls depend on them.
        transport = new HttpLicenseTransport(newTransportConfig, null);

        licenseParser = LicenseParser.create(userAgent, settings.getClientId(), settings.getClientVersion(), licenseCatalog, vmType, transport);
    }

    public final void initServerClient(@NotNull Executor responseExecutor) {
        // A licenseServerUrl setting overrides the product's default URL. The client uses
        // serverContext and transportConfig from initialize, so initialize must come first.
        String licenseServerUrl = AppConfig.getString("licenseServerUrl", LicenseServerClient.getDefaultUrl(AppInfo.getProductName()));
        serverClient = new LicenseServerClient(licenseServerUrl, licenseStore, serverContext, transportConfig, responseExecutor);
    }

    public final @Nullable String getLicenseFileText() {
        // Passing true drops a file that lists renewed products, so such a file yields null here.
        LicenseFile file = findLicense(true);
        if (file == null)
            return null;

        return licenseStore.getText(file);
    }

    public final boolean isLicensed() {
        // Asks the store again about the latched license rather than rereading disk; only VALID
        // and EVALUATION count as licensed.
        if (currentLicense == null)
            return false;

        LicenseStatus status = licenseStore.getStatus(currentLicense);
        return status == LicenseStatus.VALID || status == LicenseStatus.EVALUATION;
    }

    public final @NotNull ActivationResult fetchOnPremiseLicense(@NotNull String serverUrl) {
        // An empty email returns FAILED before any fetch is attempted.
        String email = (String) gitEmailSupplier.get();
        if (Strings.isEmpty(email)) {
            return new ActivationResult(
                LicenseStatus.FAILED,
                "Missing Git email address.",
                "Your Git email address needs to be configured before requesting licenses from the on-premise server."
            );
        }

        try {
            // storeLicense validates the fetched file and writes it along with serverUrl into the
            // .url sidecar. A file that is not VALID throws ActivationException there, and the
            // last catch handles it.
            LicenseFile file = LicenseFetcher.create(serverUrl, userAgent, settings.getClientId(), settings.getClientName(), settings.getClientVersion(), licenseCatalog, vmType, licenseStore, transport, properties).fetch(email);

            LicenseStatus status = storeLicense(file, serverUrl);

            Date validUntil = file.getInfo().getCertificateExpiry();
            // A missing certificate expiry is logged as <null> instead of a formatted date.
            String validUntilText = (validUntil != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(validUntil) : "<null>");
            getLog().info("On-premise licenses updated from " + serverUrl + "; valid until " + validUntilText);
            // The fetched license is compared with the latched one and may trigger a restart
            // notification.
            notifyRestartIfNeeded(file.getInfo());
            return new ActivationResult(status, "", "");
        } catch (LicenseRejectedException e) {
            getLog().error(e.getMessage());
            return new ActivationResult(
                LicenseStatus.FAILED,
                "Failed to fetch license file.",
                "The server has rejected access. This usually indicates that you are not (yet) allowed to use " + AppInfo.getProductName() + "."
            );
        } catch (LicenseServerException e) {
            getLog().error(e.getCode() + " - " + e.getMessage());
            return new ActivationResult(LicenseStatus.FAILED, "Failed to fetch license file.", e.getMessage());
        } catch (LicenseFormatException | ActivationException e) {
            getLog().error(e.getMessage());
            return new ActivationResult(
                LicenseStatus.FAILED,
                "Failed to fetch license file.",
                "Please verify that the specified URL is correct or contact your administrator."
            );
        }
    }

    public void importOnPremiseLicense(@NotNull String serverUrl) throws LicenseFormatException {
        // Builds a fetcher the same way fetchOnPremiseLicense does and calls verify on it. This
        // method does not store the result, and format errors propagate to the caller.
        LicenseFetcher.create(serverUrl, userAgent, settings.getClientId(), settings.getClientId(), settings.getClientVersion(), licenseCatalog, vmType, licenseStore, transport, properties).verify();
    }

    public final @NotNull LicenseStatus getLicenseStatus() {
        // Reloads the main license file from disk on every call; false means a valid license never
        // runs the restart check.
        return loadLicenseStatus(false);
    }

    public final @NotNull LicenseStatus checkLicense(@NotNull LicenseFile file) throws ActivationException {
        // A null server URL makes storeLicense delete any .url sidecar, so a manually supplied
        // license is no longer tied to an on-premise server.
        return storeLicense(file, null);
    }

    protected void setLicense(@NotNull LicenseInfo license, @Nullable LicenseFile file, @Nullable EvaluationToken evalToken) {
        // The first accepted license wins: once any of the three fields is set, later calls are
        // ignored, including an evaluation following a valid file.
        if (currentLicense != null)
            return;

        if (currentLicenseFile != null)
            return;

        if (evaluationLicense != null)
            return;

        currentLicense = license;
        currentLicenseFile = file;
        // A null token leaves evaluationLicense null, marking a regular license.
        evaluationLicense = evalToken != null ? new EvaluationLicense(evalToken) : null;
    }

    public final @Nullable LicenseFile findLicense(boolean ignoreRenewed) {
        // Tries the primary file first, then the alternative; if both reads give null, the result
        // is null.
        LicenseFile file = licenseStore.readLicense(licenseStore.getLicenseFile());

        if (file == null)
            file = licenseStore.readLicense(licenseStore.getAlternativeLicenseFile());

        if (file == null)
            return null;

        if (ignoreRenewed) {
            // When ignoreRenewed is set, any renewed-products list excludes the file, even an
            // empty one.
            if (file.getInfo().getRenewedProducts() != null)
                file = null;
        }

        return file;
    }

    public final @Nullable Path getLicensePath() {
        return licenseStore.getLicensePath();
    }

    public final @NotNull ActivationLog getActivationLog() {
        return this.activationLog;
    }

    public final void setActivationLog(@NotNull ActivationLog newActivationLog) {
        this.activationLog = newActivationLog;
    }

    public LicenseSummary getSummary() {
        return new LicenseSummary(this, currentLicense);
    }

    public final void validateLicense(@NotNull LicenseFile file) throws ActivationException {
        // Throws unless the file evaluates VALID; if it does, the file is written to disk.
        checkLicense(file);

        // If nothing has been latched yet, the file on disk is evaluated again. Any status other
        // than VALID, including EVALUATION, is reported as invalid.
        if (currentLicense == null) {
            LicenseStatus status = getLicenseStatus();
            if (status != LicenseStatus.VALID) {
                throw new ActivationException("The license file seems to be invalid.", "Please exit " + AppInfo.getProductName() + " and retry. If that fails, please contact the support at " + AppInfo.getSupportAddress() + ".");
            }
        }
    }

    public final void installEvaluationLicense(@NotNull EvaluationToken evalToken) throws ActivationException {
        // The token bytes go to a file named evaluation in the settings directory, replacing the
        // contents of any earlier token.
        Path path = this.getEvaluationPath();

        try (OutputStream outputStream = Files.newOutputStream(path)) {
            FileCopier.copy(new ByteArrayInputStream(evalToken.getEncodedData()), outputStream);
        } catch (IOException e) {
            throw new ActivationException("Failed to write the evaluation file.", "Maybe you don't have the necessary permissions to write to '" + PathDisplay.format(path.getParent()) + "'?");
        }

        try {
            Path licensePath = licenseStore.getLicenseFile();
            // A zero-byte license file is removed. A failure here is only logged, because the
            // evaluation file has already been written.
            if (Files.isRegularFile(licensePath) && Files.size(licensePath) == 0) {
                Files.deleteIfExists(licensePath);
            }
        } catch (IOException e) {
            getLog().warn("Failed to delete license file: " + e.getMessage());
        }

        // Re-evaluates from disk. A VALID license file still takes precedence over the new token,
        // so if one is present this method throws.
        LicenseStatus status = this.getLicenseStatus();
        if (status != LicenseStatus.EVALUATION) {
            throw new ActivationException("The received evaluation license seems to be invalid.", "Please exit " + AppInfo.getProductName() + " and retry. If that fails, please contact the support at " + AppInfo.getSupportAddress() + ".");
        }
    }

    public final @NotNull LicenseDialogModel createDialogModel(@Nullable LicenseStatus status) {
        // With no status, FAILED or EVALUATION_EXPIRED, the model gets no file; otherwise it gets
        // the current file, renewed ones included.
        LicenseFile file = status == null || status == LicenseStatus.FAILED || status == LicenseStatus.EVALUATION_EXPIRED
            ? null : findLicense(false);

        return serverClient.createDialogModel(file);
    }

    public final @NotNull LicenseEventSink getEventSink() {
        return eventSink;
    }

    public final void setEventSink(@NotNull LicenseEventSink newEventSink) {
        eventSink = newEventSink;
    }

    public final void setNotifications(@NotNull NotificationManager manager, RestartHandler handler) {
        notificationManager = manager;
        // LicenseRestartNotification reads this handler to label and perform its restart action.
        restartHandler = handler;
    }

    public final void configureServer(@NotNull ProductInfo productInfo, @NotNull AuthContext authContext) {
        this.serverClient.configure(licenseParser, productInfo, authContext);
    }

    public final @Nullable EvaluationLicense getEvaluationLicense() {
        return evaluationLicense;
    }

    public @NotNull List getLicenseList() {
        return licenseCatalog.getLicenses();
    }

    private @NotNull LicenseStatus loadLicenseStatus(boolean allowTokenRetrieval) {
        LicenseFile file = null;
        try {
            // Load failures are swallowed and treated as no file, which lets evaluateLicense fall
            // back to detection and then to the evaluation token.
            file = licenseStore.load(new FileSource(licenseStore.getLicenseFile()));
        } catch (IOException | LicenseLoadException e) {
        }

        return evaluateLicense(file, allowTokenRetrieval);
    }

    private @NotNull LicenseStatus storeLicense(@NotNull LicenseFile file, @Nullable String serverUrl) throws ActivationException {
        Path path = licenseStore.getLicenseFile();
        // Validation happens before any change on disk, so an invalid file leaves the existing
        // license and its sidecar untouched.
        LicenseStatus status = evaluateLicense(file, false);
        if (status != LicenseStatus.VALID) {
            throw new ActivationException("License file is not valid.", "The specified/retrieved license file is not valid.");
        }

        try {
            // An existing license is moved aside to license-replaced-<yyMMdd-HHmmss>-<unique part>
            // in the same directory.
            if (Files.exists(path)) {
                String timestamp = new SimpleDateFormat("yyMMdd-HHmmss").format(new Date());
                String tempName = "license-replaced-" + timestamp + "-";
                // createTempFile reserves a unique name. Deleting that file lets the move target a
                // free path.
                Path backupPath = FileCopier.createTempFile(tempName, null, path.getParent());
                FileUtil.delete(backupPath);
                FileUtil.move(path, backupPath);

                List<Path> replacedLicenses = new ArrayList<>();
                // Every entry in the directory with this prefix counts, including backups from
                // earlier runs.
                for (Path entry : Files.list(path.getParent()).toList()) {
                    if (entry.getFileName().toString().startsWith("license-replaced-")) {
                        replacedLicenses.add(entry);
                    }
                }

                // keep only the three most recently modified backups
                replacedLicenses.sort((a, b) -> Long.compare(FileUtil.lastModified(b), FileUtil.lastModified(a)));
                // The list is sorted newest first, so removeLast drops the oldest. With five
                // backups, two passes delete the two oldest.
                while (replacedLicenses.size() > 3) {
                    Path toDelete = replacedLicenses.removeLast();
                    FileUtil.delete(toDelete);
                }
            }

            // Writes the new bytes, truncating any file still at the path.
            try (OutputStream stream = Files.newOutputStream(path)) {
                FileCopier.copy(new ByteArrayInputStream(file.getData()), stream);
            }

            Path urlPath = getLicenseUrlPath();
            // A server URL is recorded beside the license. Without one the sidecar is removed, so
            // readLicenseServerUrl then yields only a configured URL or null.
            if (serverUrl != null) {
                Files.writeString(urlPath, serverUrl);
            } else {
                Files.deleteIfExists(urlPath);
            }
        } catch (IOException e) {
            // An IO error at any step, including after the backup move, becomes one
            // ActivationException; steps already done are not undone.
            getLog().errorWithCause("Failed to write license file " + path, e);
            throw new ActivationException("Failed to write the license file.", "Maybe you don't have the necessary permissions to write to '" + PathDisplay.format(path.getParent()) + "'?");
        }

        return status;
    }

    private @NotNull LicenseStatus evaluateLicense(@Nullable LicenseFile file, boolean allowTokenRetrieval) {
        // Stays null when there is no file, so the checks below treat the file as missing.
        LicenseStatus fileStatus = null;

        if (file != null) {
            fileStatus = licenseStore.getStatus(file.getInfo());
        }

        // A file that lists renewed products is accepted only when VALID. Any other status for it
        // is returned without the detection or evaluation fallback.
        if (file != null && file.getInfo().getRenewedProducts() != null && fileStatus != LicenseStatus.VALID)
            return fileStatus;

        // BLOCKED is final: there is no detection and no evaluation.
        if (fileStatus == LicenseStatus.BLOCKED)
            return fileStatus;

        // A missing, EXPIRED or INVALID file lets the store detect another license. A null
        // detection result keeps the original file and status.
        if (file == null || fileStatus == LicenseStatus.EXPIRED || fileStatus == LicenseStatus.INVALID) {
            DetectionResult detectionResult = licenseStore.detectLicense(null);
            if (detectionResult != null) {
                file = (LicenseFile)detectionResult.first;
                fileStatus = (LicenseStatus)detectionResult.second;
            }
        }

        // Any status other than VALID, including one produced by detection, falls through to the
        // evaluation branch.
        if (file != null && fileStatus == LicenseStatus.VALID) {
            LicenseInfo newLicense = file.getInfo();

            // Latches only if nothing was latched earlier.
            setLicense(newLicense, file, null);

            if (allowTokenRetrieval) {
                notifyRestartIfNeeded(newLicense);
            }

            return LicenseStatus.VALID;
        } else {
            // No token, or one that could not be read or parsed, means NONE.
            EvaluationToken evalToken = readEvaluationLicense();
            if (evalToken == null)
                return LicenseStatus.NONE;

            Date expiryDate = evalToken.getExpiryDate();
            long now = System.currentTimeMillis();
            // the evaluation stays usable for seven days past its date
            long renewUntil = expiryDate.getTime() + 604800000L;
            // Example: an expiry at day 0 gives renewUntil at day 7, and after that instant the
            // result is EVALUATION_EXPIRED.
            if (now > renewUntil)
                return LicenseStatus.EVALUATION_EXPIRED;

            // 259200000 ms is three days, so in the example above the deadline timer fires at day
            // 10.
            DeadlineTimer.schedule(renewUntil + 259200000L);

            // The synthetic license carries both the token's expiry and the end date extended by
            // seven days.
            LicenseInfo newLicense = licenseStore.createEvaluationLicense(expiryDate, new Date(renewUntil));
            setLicense(newLicense, null, evalToken);

            return LicenseStatus.EVALUATION;
        }
    }

    private void notifyRestartIfNeeded(@NotNull LicenseInfo newLicense) {
        // The same instance means the license has not changed.
        if (currentLicense == newLicense)
            return;

        // Relies on a license already being latched in currentLicense.
        Date oldExpiry = currentLicense.getCertificateExpiry();
        Date newExpiry = newLicense.getCertificateExpiry();
        // 864000000 ms is ten days. Nothing happens when the old certificate has no expiry or
        // still has more than ten days left.
        if (oldExpiry == null || oldExpiry.getTime() > System.currentTimeMillis() + 864000000)
            return;

        // A new expiry less than three days (259200000 ms) after the old one does not notify,
        // while a null new expiry does. Example: the old certificate expires in 5 days and the new
        // one 30 days after it, so both checks pass and the notice is shown.
        if (newExpiry != null && newExpiry.getTime() - oldExpiry.getTime() < 259200000)
            return;

        LicenseRestartNotification notification = new LicenseRestartNotification(
            this,
            "licenseNeedRestart",
            "license-needs-restart",
            null,
            "New license certificate requires restart",
            DialogModel.WARNING,
            null,
            true,
            notificationManager
        );

        notification.show();
    }

    final @Nullable String readLicenseServerUrl() {
        // The opLicenseServer.url setting overrides the sidecar written by storeLicense.
        String configuredUrl = getServerUrlProperty();
        if (configuredUrl != null) {
            return configuredUrl;
        } else {
            try {
                // The file's whole content is the URL; storeLicense writes it with no trailing
                // newline.
                return Files.readString(getLicenseUrlPath());
            } catch (NoSuchFileException e) {
                return null;
            } catch (IOException e) {
                getLog().errorWithCause(e.getMessage(), e);
                return null;
            }
        }
    }

    private Path getLicenseUrlPath() {
        Path licensePath = licenseStore.getLicenseFile();
        // A license file named N maps to N.url in the same directory.
        return licensePath.getParent().resolve(licensePath.getFileName().toString() + ".url");
    }

    private @Nullable EvaluationToken readEvaluationLicense() {
        try {
            Path path = this.getEvaluationPath();
            // The parser from initialize parses the whole token file.
            byte[] evaluationData = Files.readAllBytes(path);
            return licenseParser.parseEvaluation(evaluationData);
        } catch (NoSuchFileException e) {
            return null;
        } catch (IOException | LicenseFormatException e) {
            getLog().warn(e.getMessage());
            return null;
        }
    }

    private @NotNull Path getEvaluationPath() {
        return this.licenseStore.getSettingsDirectory().resolve("evaluation");
    }

    private static @Nullable String getServerUrlProperty() {
        return AppConfig.getString("opLicenseServer.url", null);
    }

    private static Logger getLog() {
        // The logger is looked up on every call rather than stored in a field.
        return LoggerFactory.getLogger("sc.license.activationManager");
    }

    static {
        // Each value is multiplied by 1000L in long arithmetic, so even a large configured value
        // cannot overflow int.
        initialDelay = AppConfig.getInt("debug.activationManager.activation.initialDelay", 0, 60, 60) * 1000L;
        periodicDelay = AppConfig.getInt("debug.activationManager.activation.periodicDelay", 0, 86400, 86400) * 1000L;
        errorDelay = AppConfig.getInt("debug.activationManager.activation.errorDelay", 0, 300, 300) * 1000L;
        fetchDelay = AppConfig.getInt("debug.activationManager.activation.fetchDelay", 0, 86400, 86400) * 1000L;
        onPremiseDelay = AppConfig.getInt("debug.activationManager.onPremiseLicense.delay", 0, 86400, 86400) * 1000L;
    }
}
