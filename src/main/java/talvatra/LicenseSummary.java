/*
 * Presents the license chosen by LicenseActivationManager for display and for upgrade and
 * version-coverage checks. The LicenseInfo is fixed at construction, but the manager's
 * evaluationLicense is read on every call, so evaluation reporting follows the manager's current
 * state. Most getters delegate to the LicenseInfo. When a token is present, the type, display
 * name, description and name suffix switch to evaluation wording.
 */
package talvatra;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseSummary implements LicenseTypeProvider, License {
    /**
     * Kept for the live evaluation state, the license catalog and the on-premise server URL.
     */
    final LicenseActivationManager manager;
    private final LicenseInfo license;

    protected LicenseSummary(LicenseActivationManager newActivationManager, LicenseInfo newLicense) {
        manager = newActivationManager;
        license = newLicense;
    }

    @Override
    public LicenseType getType() {
        // An evaluation token overrides whatever type the license itself declares.
        return manager.evaluationLicense != null ? LicenseType.evaluation : license.getType();
    }

    public boolean isEvaluation() {
        return manager.evaluationLicense != null;
    }

    public @Nullable String getDisplayName() {
        return manager.evaluationLicense != null ? "evaluation" : getTypeName();
    }

    public @NotNull String getLicensee() {
        return license.getLicensee();
    }

    public int getSeats() {
        return license.getSeatCount();
    }

    public @Nullable String getOrganization() {
        return license.getOrganization();
    }

    public @Nullable Date getValidUntil() {
        return license.getValidUntil();
    }

    public @Nullable Date getStartDate() {
        return license.getStartDate();
    }

    public String getTypeName() {
        // Maps each of the four license types to its display name from LicenseNames.
        return switch (license.getType()) {
            case evaluation -> LicenseNames.evaluationName();
            case professional -> LicenseNames.professionalName();
            case nonCommercial -> LicenseNames.nonCommercialName();
            case hobby -> LicenseNames.hobbyName();
        };
    }

    public boolean isValidOn(@NotNull Date date) {
        return LicenseStore.isValidOn(license, date);
    }

    public boolean isValid() {
        return license.isValid();
    }

    /** Upgrades come with a bought licence, not with an evaluation. */
    @Override
    public boolean isUpgradeSupported() {
        return !isEvaluation();
    }

    /** A version is covered when it was released within the licence's dates; without a licence, none is. */
    @Override
    public boolean covers(@NotNull String version, @NotNull Date releaseDate) {
        return license != null && isValidOn(releaseDate);
    }

    public @NotNull LicenseDescription getDescription() {
        StringBuilder displayName = new StringBuilder();
        // A named license is shown as it is. An unnamed one becomes "Unlicensed" plus the suffix,
        // so a non-commercial license without a token gives "Unlicensed Non-Commercial".
        String name = license.getName();
        if (name != null) {
            displayName.append(name);
        } else {
            displayName.append("Unlicensed");
            appendSuffix(DateFormats.DEFAULT, displayName);
        }

        String typeName = displayName.toString();
        String serverUrl = null;
        // The server URL is looked up only for on-premise licenses, from configuration or from the
        // .url sidecar.
        if (license.getOnPremiseId() != null) {
            serverUrl = manager.readLicenseServerUrl();
        }

        // The catalog's license list is passed only during an evaluation; otherwise null.
        LicenseDescription description = LicenseDescription.create(license, typeName, manager.evaluationLicense != null ? manager.licenseCatalog.getLicenses() : null, serverUrl);
        return description;
    }

    public void appendName(StringBuilder builder) {
        // Same suffix, with dates written as the abbreviated month and the day in US English.
        appendSuffix(new SimpleDateFormat("MMM d", Locale.US), builder);
    }

    private void appendSuffix(DateFormat dateFormat, StringBuilder builder) {
        String suffix;
        // An evaluation token takes precedence and adds its expiry date. Otherwise professional
        // and evaluation types add nothing, while the other two types add their non-commercial
        // wording.
        if (manager.evaluationLicense != null) {
            Date date = manager.evaluationLicense.getExpiryDate();
            suffix = " Evaluation until " + dateFormat.format(date);
        } else {
            suffix = switch (license.getType()) {
                case professional, evaluation -> "";
                case nonCommercial -> " Non-Commercial";
                case hobby -> " Non-Commercial Hobby-Use";
            };
        }

        builder.append(suffix);
    }
}
