package talvatra;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * What the update check asks of the running licence: whether it allows upgrades at all, and
 * whether it covers a given version released on a given date.
 */
public interface License {
    boolean isUpgradeSupported();

    boolean covers(@NotNull String version, @NotNull Date releaseDate);
}
