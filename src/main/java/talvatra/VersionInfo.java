/*
 * Turns the update server's version bytes into an immutable value. parse reads them as UTF-8
 * properties, and the constructor pulls each key through small helpers: text trims a value and
 * maps a blank one to null, required rejects a null, date reads an ISO day as midnight UTC, and
 * source builds a URL. An invalid build number, date or URL fails the whole parse with an
 * IOException that names the key, so no VersionInfo is made from partly bad data.
 */
package talvatra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The version data the update server sends: a properties text with {@code version} and
 * {@code build} (required), {@code releaseDate} (yyyy-MM-dd), {@code message} (replaces the
 * "Version x, build #n is available." text), {@code newVersionMessage} (replaces the "A new
 * version ... is available." headline), {@code updateUrl}, and for a new major version
 * {@code majorVersion}, {@code majorReleaseDate} (required with it) and {@code majorUpdateUrl}.
 */
public final class VersionInfo {
    @NotNull
    private final String version;
    private final int build;
    @Nullable
    private final Date releaseDate;
    @Nullable
    private final String customMessage;
    @Nullable
    private final String newVersionMessage;
    @Nullable
    private final UpdateSource updateSource;
    @Nullable
    private final MajorVersion majorVersion;

    private VersionInfo(Properties data) throws IOException {
        version = required(data, "version");
        try {
            // required has already trimmed the value, so " 42 " parses to 42.
            build = Integer.parseInt(required(data, "build"));
        } catch (NumberFormatException e) {
            // The message shows the raw untrimmed property, so "12a" gives "Invalid build number
            // '12a'".
            throw new IOException("Invalid build number '" + data.getProperty("build") + "'");
        }
        releaseDate = date(data, "releaseDate");
        customMessage = text(data, "message");
        newVersionMessage = text(data, "newVersionMessage");
        updateSource = source(data, "updateUrl");
        final String major = text(data, "majorVersion");
        if (major != null) {
            // This call is made only for its exception: without it a missing or blank
            // majorReleaseDate would reach date() as null and the major version would be built
            // without a date.
            required(data, "majorReleaseDate");
            majorVersion = new MajorVersion(major, date(data, "majorReleaseDate"), source(data, "majorUpdateUrl"));
        } else {
            majorVersion = null;
        }
    }

    @NotNull
    static VersionInfo parse(byte[] data) throws IOException {
        final Properties properties = new Properties();
        try {
            properties.load(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid version data: " + e.getMessage());
        }
        return new VersionInfo(properties);
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    public int getBuild() {
        return build;
    }

    @Nullable
    public Date getReleaseDate() {
        return releaseDate;
    }

    @Nullable
    public String getCustomMessage() {
        return customMessage;
    }

    @Nullable
    public String getNewVersionMessage() {
        return newVersionMessage;
    }

    @Nullable
    public UpdateSource getUpdateSource() {
        return updateSource;
    }

    @Nullable
    public MajorVersion getMajorVersion() {
        return majorVersion;
    }

    @NotNull
    private static String required(Properties data, String key) throws IOException {
        final String value = text(data, key);
        if (value == null) {
            throw new IOException("The version data lack '" + key + "'");
        }
        return value;
    }

    @Nullable
    private static String text(Properties data, String key) {
        final String value = data.getProperty(key);
        // Properties drops leading but not trailing whitespace, so the trim here keeps "1.2 "
        // equal to "1.2".
        return value == null || value.isBlank() ? null : value.trim();
    }

    @Nullable
    private static Date date(Properties data, String key) throws IOException {
        final String value = text(data, key);
        try {
            // The day becomes midnight UTC rather than midnight in the local zone, so the same
            // text gives the same instant on every machine.
            return value == null ? null : Date.from(LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant());
        } catch (DateTimeParseException e) {
            throw new IOException("Invalid date '" + value + "' of '" + key + "'");
        }
    }

    @Nullable
    private static UpdateSource source(Properties data, String key) throws IOException {
        final String value = text(data, key);
        try {
            // A relative value such as "updates/x" makes toURL throw IllegalArgumentException,
            // which is reported here; an unknown protocol throws MalformedURLException instead,
            // which is an IOException and passes through unchanged.
            return value == null ? null : new UpdateSource(URI.create(value).toURL());
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid URL '" + value + "' of '" + key + "'");
        }
    }
}
