/*
 * Persists the placement of one window kind under the keys "<kind>.bounds" and "<kind>.mode" in a
 * properties file that other kinds share. Every getter reloads the file, and every setter loads
 * it, changes one key and rewrites the whole file, so the keys of other kinds are kept. Bounds are
 * stored as five comma-separated integers: x, y, width, height and the title bar height. A missing
 * or malformed entry yields defaults or null, and read and write errors are only logged.
 */
package talvatra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The saved placement (bounds, title bar height and mode) of one kind of window, kept in
 * {@code windows.properties} in the settings root. Equal for equal window kinds.
 */
public final class WindowState {
    private static final Logger log = LoggerFactory.getLogger("placement");
    private static final String FILE = "windows.properties";

    private final String kind;
    private final Path file;

    public WindowState(@NotNull String kind) {
        this(kind, SettingsRegistry.getSettingsRoot().resolve(FILE));
    }

    public WindowState(@NotNull String kind, @NotNull Path file) {
        this.kind = kind;
        this.file = file;
    }

    /**
     * The saved bounds, or null when none are saved. The y position is corrected by the change of
     * the title bar height since saving.
     */
    @Nullable
    public Rectangle getBounds(@NotNull Shell shell) {
        final int[] v = read("bounds", 5);
        if (v == null) {
            return null;
        }
        // Worked example: saved y 100 with a 30-pixel title bar, current bar 24, gives y 100 + 30
        // - 24 = 106.
        return new Rectangle(v[0], v[1] + v[4] - ScreenUtils.getTitleBarHeight(shell), v[2], v[3]);
    }

    public void setBounds(@NotNull Rectangle bounds, int titleBarHeight) {
        // The field order must match the indexes that getBounds, getLocation and getSize read.
        write("bounds", bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height + "," + titleBarHeight);
    }

    @NotNull
    public WindowMode getMode() {
        final String mode = load().getProperty(kind + ".mode");
        try {
            // An unknown or wrongly cased name such as "Maximized" makes valueOf throw, which also
            // falls back to normal.
            return mode != null ? WindowMode.valueOf(mode) : WindowMode.normal;
        } catch (IllegalArgumentException e) {
            return WindowMode.normal;
        }
    }

    public void setMode(@NotNull WindowMode mode) {
        write("mode", mode.name());
    }

    /** The saved location; (0, 0) when nothing is saved. */
    @NotNull
    public Point getLocation() {
        final int[] v = read("bounds", 5);
        // Unlike getBounds, this returns the saved y without the title bar correction.
        return v != null ? new Point(v[0], v[1]) : new Point(0, 0);
    }

    /** The saved size; (0, 0) when nothing is saved. */
    @NotNull
    public Point getSize() {
        final int[] v = read("bounds", 5);
        return v != null ? new Point(v[2], v[3]) : new Point(0, 0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WindowState other && other.kind.equals(kind) && other.file.equals(file);
    }

    @Override
    public int hashCode() {
        // Only the kind is hashed, which stays consistent with equals because equal states have
        // equal kinds.
        return kind.hashCode();
    }

    @Override
    public String toString() {
        return kind;
    }

    @Nullable
    private int[] read(String name, int count) {
        final String value = load().getProperty(kind + "." + name);
        if (value == null) {
            return null;
        }
        final String[] parts = value.split(",");
        // A value with the wrong number of fields is ignored without a log entry; only non-numeric
        // fields are logged below.
        if (parts.length != count) {
            return null;
        }
        final int[] result = new int[count];
        try {
            for (int i = 0; i < count; i++) {
                result[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            log.warn("invalid " + kind + "." + name + ": " + value);
            return null;
        }
        return result;
    }

    private void write(String name, String value) {
        final Properties properties = load();
        // An unchanged value leaves the file untouched, so repeated saves of the same placement do
        // no disk writes.
        if (value.equals(properties.getProperty(kind + "." + name))) {
            return;
        }
        properties.setProperty(kind + "." + name, value);
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                properties.store(out, "window placements");
            }
        } catch (IOException e) {
            log.warn("cannot save " + file, e);
        }
    }

    private Properties load() {
        final Properties properties = new Properties();
        // A missing file gives empty properties, so every getter returns its default.
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                log.warn("cannot read " + file, e);
            }
        }
        return properties;
    }
}
