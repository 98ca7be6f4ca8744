package talvatra;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * The update check's state, kept in a properties file of the state directory: the mode (key
 * {@code mode}, AUTOMATIC or DISABLED) and the time and running build of the last successful
 * check. Automatic checks run at most once a day, and at once after another build was started.
 */
public final class CheckState {
    private static final Logger log = LoggerFactory.getLogger("q.application.update");
    private static final long INTERVAL_MILLIS = 24L * 60 * 60 * 1000;

    @NotNull
    private final Path file;
    @NotNull
    private final ActivationSettings settings;
    private final Properties properties = new Properties();

    CheckState(@NotNull Path file, @NotNull ActivationSettings settings) {
        this.file = file;
        this.settings = settings;
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            } catch (IOException | IllegalArgumentException e) {
                log.error("Failed to read " + file, e);
            }
        }
    }

    public synchronized CheckMode getMode() {
        try {
            return CheckMode.valueOf(properties.getProperty("mode", "AUTOMATIC").trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return CheckMode.AUTOMATIC;
        }
    }

    public synchronized boolean isTooEarly(@NotNull CurrentVersion version) {
        return getLong("build") == version.getBuild()
               && System.currentTimeMillis() - getLong("lastCheck") < INTERVAL_MILLIS;
    }

    /**
     * How this installation identifies itself to the update server.
     */
    @NotNull
    public ActivationSettings getSettings() {
        return settings;
    }

    synchronized void recordCheck(@NotNull CurrentVersion version) {
        properties.setProperty("lastCheck", Long.toString(System.currentTimeMillis()));
        properties.setProperty("build", Integer.toString(version.getBuild()));
        try (Writer writer = Files.newBufferedWriter(file)) {
            properties.store(writer, "Update check");
        } catch (IOException e) {
            log.error("Failed to write " + file, e);
        }
    }

    private long getLong(String key) {
        try {
            return Long.parseLong(properties.getProperty(key, "-1").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
