package talvatra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks the build offered at the update source (set by a version check that found a newer
 * build, or the latest-build URL). A newer build is reported once (the last reported build is
 * kept in the state directory's {@code latest-build} file); an upgrade check reports it every
 * time. The check runs on the calling thread (the UpdateChecker calls it on its executor).
 */
public final class LatestBuildChecker {
    private static final Logger log = LoggerFactory.getLogger("q.application.update");

    @NotNull
    private final CurrentVersion currentVersion;
    @NotNull
    private final Path reportedBuildFile;
    private final boolean experimental;
    @Nullable
    private volatile UpdateSource updateSource;

    public LatestBuildChecker(@NotNull CurrentVersion currentVersion, @NotNull Executor executor, @NotNull Path stateStore,
                              boolean experimental) {
        this.currentVersion = currentVersion;
        this.reportedBuildFile = stateStore.resolve("latest-build");
        this.experimental = experimental;
    }

    public void setUpdateSource(@NotNull UpdateSource updateSource) {
        this.updateSource = updateSource;
    }

    public void check(boolean upgrade, @NotNull ActivationSettings settings, @NotNull LicenseTransport transport,
                      @NotNull LatestBuildCallback callback, @Nullable Authentication authentication) {
        final UpdateSource source = updateSource;
        if (source == null) {
            log.info("No update source for the latest build.");
            return;
        }

        final VersionInfo info;
        try {
            final Map<String, Object> parameters = new LinkedHashMap<>();
            parameters.put("version", currentVersion.getVersion());
            parameters.put("build", currentVersion.getBuild());
            parameters.put("edition", settings.getEditionName());
            parameters.put("channel", experimental ? "experimental" : "latest");
            info = VersionInfo.parse(transport.request(FetchTask.withQuery(source.getUrl().toExternalForm(), parameters), null));
        } catch (IOException | LicenseServerException | IllegalArgumentException e) {
            log.warn("Latest build check failed: " + e, e);
            callback.failed(e, authentication);
            return;
        }

        if (info.getBuild() <= currentVersion.getBuild()) {
            callback.upToDate(info, authentication);
            return;
        }
        final String build = Integer.toString(info.getBuild());
        try {
            if (!upgrade && Files.isRegularFile(reportedBuildFile) && Files.readString(reportedBuildFile).trim().equals(build)) {
                log.info("Build #" + build + " was already reported.");
                return;
            }
            Files.writeString(reportedBuildFile, build);
        } catch (IOException e) {
            log.error("Failed to access " + reportedBuildFile, e);
        }
        callback.found(info, authentication);
    }
}
