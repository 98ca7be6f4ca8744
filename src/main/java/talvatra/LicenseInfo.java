package talvatra;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.jetbrains.annotations.Nullable;

/**
 * The content of a licence: type, licensee, seats and dates. Read from the {@code key=value}
 * lines of a licence file (dates as yyyy-MM-dd).
 */
public final class LicenseInfo {
    private final Properties values;
    private final byte[] data;
    private final boolean evaluation;

    LicenseInfo(Properties values, byte[] data, boolean evaluation) {
        this.values = values;
        this.data = data;
        this.evaluation = evaluation;
    }

    /** The licence as the file holds it, sent to the licence server for validation. */
    byte[] getData() {
        return data;
    }

    /** Whether this is the licence of a running evaluation (its token was accepted by the server). */
    boolean isEvaluation() {
        return evaluation;
    }

    public LicenseType getType() {
        return evaluation ? LicenseType.evaluation : LicenseType.valueOf(values.getProperty("type", "professional"));
    }

    public String getLicensee() {
        return values.getProperty("licensee", "");
    }

    public @Nullable String getOrganization() {
        return values.getProperty("organization");
    }

    public @Nullable String getName() {
        return values.getProperty("name");
    }

    public @Nullable String getOnPremiseId() {
        return values.getProperty("onPremiseId");
    }

    public @Nullable String getRenewedProducts() {
        return values.getProperty("renewedProducts");
    }

    public int getSeatCount() {
        return Integer.parseInt(values.getProperty("seats", "1").trim());
    }

    public @Nullable Date getStartDate() {
        return getDate("startDate");
    }

    public @Nullable Date getValidUntil() {
        return getDate("validUntil");
    }

    public @Nullable Date getCertificateExpiry() {
        return getDate("certificateExpiry");
    }

    /** Whether today lies within the licence's dates. */
    public boolean isValid() {
        return LicenseStore.isValidOn(this, new Date());
    }

    private @Nullable Date getDate(String key) {
        final String value = values.getProperty(key);
        try {
            return value == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
