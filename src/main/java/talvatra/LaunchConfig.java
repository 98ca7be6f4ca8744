package talvatra;

import java.nio.file.Path;

/**
 * The launcher settings file in the settings root and the log file of this run.
 */
public final class LaunchConfig {
    private final Path settingsFile;
    private final Path logFile;

    public LaunchConfig(Path settingsFile, Path logFile) {
        this.settingsFile = settingsFile;
        this.logFile = logFile;
    }

    public Path getSettingsFile() {
        return settingsFile;
    }

    public Path getLogFile() {
        return logFile;
    }
}
