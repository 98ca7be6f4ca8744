/*
 * Queries the update server once per run and reports to the callback on the thread that calls run.
 * The request carries version, build, edition and interactive, followed by the system parameters.
 * A response is parsed into VersionInfo and passed to fetched. An IOException,
 * LicenseServerException or IllegalArgumentException goes to failed instead, and run returns.
 */
package talvatra;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches the version data from the update server ({@code updateCheck.url}) and hands them, or
 * the failure, to its callback. The request names the running version, build and edition.
 */
public final class FetchTask implements Runnable {
    private static final Logger log = LoggerFactory.getLogger("q.application.update");

    private final boolean interactive;
    @NotNull
    private final LicenseTransport transport;
    @NotNull
    private final Map<?, ?> systemParameters;
    @NotNull
    private final FetchCallback callback;
    @NotNull
    private final UpdateContext context;

    FetchTask(boolean interactive, @NotNull LicenseTransport transport, @NotNull Map<?, ?> systemParameters,
              @NotNull FetchCallback callback, @NotNull UpdateContext context) {
        this.interactive = interactive;
        this.transport = transport;
        this.systemParameters = systemParameters;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        final VersionInfo info;
        try {
            final ActivationSettings settings = context.getCheckState().getSettings();
            // Insertion order fixes the query order. A system parameter with a key already present
            // replaces that value but keeps its position.
            final Map<Object, Object> parameters = new LinkedHashMap<>();
            parameters.put("version", context.getCurrentVersion().getVersion());
            parameters.put("build", context.getCurrentVersion().getBuild());
            parameters.put("edition", context.getEdition());
            parameters.put("interactive", interactive);
            parameters.putAll(systemParameters);
            final URL url = withQuery(UpdateChecker.resolveUpdateUrl(UpdateChecker.buildUpdateUrl(AppInfo.getProductToken(), settings)), parameters);
            log.info("Fetching version data from " + url);
            info = VersionInfo.parse(transport.request(url, null));
        } catch (IOException | LicenseServerException | IllegalArgumentException e) {
            log.warn("Update check failed: " + e, e);
            callback.failed(e);
            return;
        }
        log.info("Offered: version " + info.getVersion() + ", build #" + info.getBuild());
        // fetched runs outside the try, so an exception from it is not reported as a fetch
        // failure.
        callback.fetched(info);
    }

    @NotNull
    static URL withQuery(@NotNull String url, @NotNull Map<?, ?> parameters) throws IOException {
        final StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<?, ?> entry : parameters.entrySet()) {
            builder.append(separator).append(PathFormatter.encode(String.valueOf(entry.getKey()), true))
                .append('=').append(PathFormatter.encode(String.valueOf(entry.getValue()), true));
            separator = '&';
        }
        // URI.create throws IllegalArgumentException on bad syntax, and toURL throws
        // MalformedURLException, an IOException; run catches both.
        return URI.create(builder.toString()).toURL();
    }
}
