package talvatra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.jetbrains.annotations.Nullable;

import com.miratra.util.io.FileSource;

/**
 * The licence files of the settings directory ({@code license}, and {@code license.alt} as the
 * alternative), read as {@code key=value} lines. Whether a licence is valid is decided by the
 * licence server, which is sent the licence's data.
 */
public final class LicenseStore {
    private final Path settingsDirectory;
    private final @Nullable Path detectionDirectory;
    private final LicenseTransport transport;
    private final String serverUrl;

    public LicenseStore(Path settingsDirectory, @Nullable Path detectionDirectory, LicenseTransport transport, String serverUrl) {
        this.settingsDirectory = settingsDirectory;
        this.detectionDirectory = detectionDirectory;
        this.transport = transport;
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
    }

    public Path getSettingsDirectory() {
        return settingsDirectory;
    }

    public Path getLicenseFile() {
        return settingsDirectory.resolve("license");
    }

    public Path getAlternativeLicenseFile() {
        return settingsDirectory.resolve("license.alt");
    }

    /** The licence file in use: the main one, else the alternative one, else null. */
    public @Nullable Path getLicensePath() {
        if (Files.isRegularFile(getLicenseFile())) {
            return getLicenseFile();
        }
        return Files.isRegularFile(getAlternativeLicenseFile()) ? getAlternativeLicenseFile() : null;
    }

    /** The licence of the file, null when it is missing or no licence. */
    public @Nullable LicenseFile readLicense(Path path) {
        try {
            return load(new FileSource(path));
        } catch (IOException | LicenseLoadException e) {
            return null;
        }
    }

    public LicenseFile load(FileSource source) throws IOException, LicenseLoadException {
        return parse(source.read());
    }

    public String getText(LicenseFile file) {
        return new String(file.getData(), StandardCharsets.UTF_8);
    }

    /**
     * An evaluation counts as such; a licence past its dates is EXPIRED; else the licence server
     * decides: VALID or BLOCKED by its answer, INVALID when it refuses, FAILED when it can't be
     * asked.
     */
    public LicenseStatus getStatus(LicenseInfo info) {
        if (info.isEvaluation()) {
            return LicenseStatus.EVALUATION;
        }
        if (info.getValidUntil() != null && info.getValidUntil().before(new Date())) {
            return LicenseStatus.EXPIRED;
        }
        try {
            final String answer = new String(transport.request(URI.create(serverUrl + "verify").toURL(), info.getData()), StandardCharsets.UTF_8).trim();
            return answer.equals("VALID") ? LicenseStatus.VALID : answer.equals("BLOCKED") ? LicenseStatus.BLOCKED : LicenseStatus.INVALID;
        } catch (LicenseServerException e) {
            LoggerFactory.getLogger("sc.license.store").warn("License refused: " + e.getCode() + " " + e.getMessage());
            return LicenseStatus.INVALID;
        } catch (IOException | IllegalArgumentException e) {
            LoggerFactory.getLogger("sc.license.store").warn("License server not reachable: " + e.getMessage());
            return LicenseStatus.FAILED;
        }
    }

    /** A licence file placed beside the program, with its status; null when there is none. */
    public @Nullable DetectionResult detectLicense(@Nullable Path hint) {
        final Path dir = hint != null ? hint : detectionDirectory;
        if (dir == null) {
            return null;
        }
        final LicenseFile file = readLicense(dir.resolve("license"));
        return file == null ? null : new DetectionResult(file, getStatus(file.getInfo()));
    }

    public LicenseInfo createEvaluationLicense(Date expiry, Date graceEnd) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        final Properties values = new Properties();
        values.setProperty("validUntil", format.format(expiry));
        values.setProperty("certificateExpiry", format.format(graceEnd));
        return new LicenseInfo(values, new byte[0], true);
    }

    /** Whether the date lies between the licence's start date and its end date, both if given. */
    public static boolean isValidOn(LicenseInfo info, Date date) {
        return (info.getStartDate() == null || !date.before(info.getStartDate()))
            && (info.getValidUntil() == null || !date.after(info.getValidUntil()));
    }

    LicenseFile parse(byte[] data) throws LicenseLoadException {
        final Properties values = new Properties();
        try {
            values.load(new ByteArrayInputStream(data));
            if (values.getProperty("licensee") == null) {
                throw new LicenseLoadException("Not a license file: no licensee.");
            }
            LicenseType.valueOf(values.getProperty("type", "professional"));
            Integer.parseInt(values.getProperty("seats", "1").trim());
        } catch (IOException | IllegalArgumentException e) {
            throw new LicenseLoadException("Not a license file: " + e.getMessage());
        }
        return new LicenseFile(data, new LicenseInfo(values, data, false));
    }
}
