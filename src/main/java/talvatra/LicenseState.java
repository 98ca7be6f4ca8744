package talvatra;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The licence as the latest-build check sees it: the licence and the end of its validity (null:
 * no end). A build without a release date counts as released today.
 */
public final class LicenseState {
    @NotNull
    private final License license;
    @Nullable
    private final Date validUntil;

    public LicenseState(@NotNull License license, @Nullable Date validUntil) {
        this.license = license;
        this.validUntil = validUntil;
    }

    boolean covers(@NotNull VersionInfo info) {
        final Date released = info.getReleaseDate() != null ? info.getReleaseDate() : new Date();
        return license.covers(info.getVersion(), released) && (validUntil == null || !released.after(validUntil));
    }
}
