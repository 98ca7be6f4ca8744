/*
 * Stores view states as key-value pairs in one properties file. Every call reads the whole file
 * afresh and every change writes the whole file back, so nothing is cached and the file is the
 * only shared state. A missing file reads as empty. Read and write errors are logged as warnings,
 * not thrown.
 */
package talvatra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps view states in {@code views.properties} in the settings root.
 */
public final class SettingsViewStateStore implements PreferenceStore {
    private static final Logger log = LoggerFactory.getLogger("views");

    private final Path file;

    /**
     * The settings root comes from SettingsRegistry, so an environment must be registered before
     * this constructor runs.
     */
    public SettingsViewStateStore() {
        this(SettingsRegistry.getSettingsRoot().resolve("views.properties"));
    }

    public SettingsViewStateStore(@NotNull Path file) {
        this.file = file;
    }

    @Override
    @Nullable
    public String loadValue(@NotNull String key) {
        return load().getProperty(key);
    }

    @Override
    public void saveValue(@NotNull String key, String value) {
        final Properties properties = load();
        // A null value removes the key, as removeValue does, except that the file is written even
        // when the key was absent.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        store(properties);
    }

    @Override
    public void removeValue(@NotNull String key) {
        final Properties properties = load();
        // The file is rewritten only when the key existed, so removing an absent key leaves it
        // untouched.
        if (properties.remove(key) != null) {
            store(properties);
        }
    }

    private Properties load() {
        final Properties properties = new Properties();
        // A missing path or a directory yields empty properties without an attempt to read.
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                log.warn("cannot read " + file, e);
            }
        }
        return properties;
    }

    private void store(Properties properties) {
        try {
            // Creates the settings directory on the first save.
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                properties.store(out, "view states");
            }
        } catch (IOException e) {
            log.warn("cannot save " + file, e);
        }
    }
}
