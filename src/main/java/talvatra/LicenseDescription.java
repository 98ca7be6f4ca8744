package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The text that describes a licence to the user: its name, licensee, dates and, for an
 * evaluation, the licences on offer.
 */
public record LicenseDescription(String text) {
    public static LicenseDescription create(LicenseInfo license, String name, @Nullable List catalogLicenses, @Nullable String serverUrl) {
        final StringBuilder sb = new StringBuilder(name);
        if (!license.getLicensee().isEmpty()) {
            sb.append("\nLicensed to ").append(license.getLicensee());
        }
        if (license.getValidUntil() != null) {
            sb.append("\nValid until ").append(DateFormats.DEFAULT.format(license.getValidUntil()));
        }
        if (serverUrl != null) {
            sb.append("\nLicense server ").append(serverUrl);
        }
        if (catalogLicenses != null) {
            sb.append("\nAvailable licenses: ").append(catalogLicenses);
        }
        return new LicenseDescription(sb.toString());
    }
}
