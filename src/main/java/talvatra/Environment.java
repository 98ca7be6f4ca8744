package talvatra;

import java.nio.file.Path;

/**
 * Where the program keeps its settings.
 */
public final class Environment {
    private final Path settingsRoot;

    public Environment(Path settingsRoot) {
        this.settingsRoot = settingsRoot;
    }

    public Path getSettingsRoot() {
        return settingsRoot;
    }
}
