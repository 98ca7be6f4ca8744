package talvatra;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A major version the update server offers besides the current line: its name, release date and
 * (if given) where it is offered.
 */
public final class MajorVersion {
    @NotNull
    private final String version;
    @NotNull
    private final Date releaseDate;
    @Nullable
    private final UpdateSource updateSource;

    MajorVersion(@NotNull String version, @NotNull Date releaseDate, @Nullable UpdateSource updateSource) {
        this.version = version;
        this.releaseDate = releaseDate;
        this.updateSource = updateSource;
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    @NotNull
    public Date getReleaseDate() {
        return releaseDate;
    }

    @Nullable
    public UpdateSource getUpdateSource() {
        return updateSource;
    }
}
