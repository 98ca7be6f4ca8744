package talvatra;

import java.io.IOException;
import java.io.InputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The program's settings: system properties first, then the settings file of the settings root
 * (the launcher properties copied there at start).
 */
public final class AppConfig {
    public static final String version = "1.0.0";
    /** The build number of this version and its release date, which the update check compares. */
    public static final int build = 100;
    public static final Date releaseDate = new GregorianCalendar(2026, Calendar.DECEMBER, 1).getTime();
    public static final String osVersion = System.getProperty("os.version", "");
    public static final String SEPARATOR = System.lineSeparator();
    public static final String DEFAULT_DIRECTORY = System.getProperty("user.home") + File.separator + "svn";

    private static final Properties settings = new Properties();
    private static final Set<Path> unreadableFiles = new LinkedHashSet<>();
    private static String appId = "talvatra";

    private AppConfig() {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    /** Loads the settings file; values already loaded with the same keys are replaced. */
    public static void load(Path file) {
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (InputStream in = Files.newInputStream(file)) {
            settings.load(in);
        } catch (IOException | IllegalArgumentException e) {
            unreadableFiles.add(file);
            LoggerFactory.getLogger("config").error("Failed to read " + file, e);
        }
    }

    /** The settings files that could not be read. */
    public static Set<Path> getUnreadableFiles() {
        return unreadableFiles;
    }

    public static @Nullable String getValue(String key) {
        final String value = System.getProperty(key);
        return value != null ? value : settings.getProperty(key);
    }

    public static String getString(String key, @Nullable String dflt) {
        final String value = getValue(key);
        return value != null ? value : dflt;
    }

    public static boolean getBoolean(String key, boolean dflt) {
        final String value = getValue(key);
        return value != null ? Boolean.parseBoolean(value.trim()) : dflt;
    }

    /** The integer setting, clamped to min..max; dflt when unset or not a number. */
    public static int getInt(String key, int min, int max, int dflt) {
        final String value = getValue(key);
        if (value == null) {
            return dflt;
        }
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /**
     * Writes the values into the settings file (its other lines kept, existing keys replaced in
     * place) and loads it again, so that they are read from now on and after a restart.
     */
    public static void save(Path file, java.util.Map<String, String> values) throws IOException {
        final java.util.List<String> lines = Files.isRegularFile(file) ? new java.util.ArrayList<>(Files.readAllLines(file, java.nio.charset.StandardCharsets.ISO_8859_1)) : new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, String> value : values.entrySet()) {
            final String line = value.getKey() + "=" + value.getValue();
            final int index = java.util.stream.IntStream.range(0, lines.size())
                .filter(i -> lines.get(i).matches("\\s*" + java.util.regex.Pattern.quote(value.getKey()) + "\\s*[=:].*")).findFirst().orElse(-1);
            if (index >= 0) {
                lines.set(index, line);
            } else {
                lines.add(line);
            }
        }
        Files.createDirectories(file.getParent());
        Files.write(file, lines, java.nio.charset.StandardCharsets.ISO_8859_1);
        load(file);
    }
}
