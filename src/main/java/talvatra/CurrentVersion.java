package talvatra;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * The running program's version: version name, build number, release date, and whether this is
 * the first run (no update check has been recorded yet). The major version is the version name up
 * to its first dot.
 */
public final class CurrentVersion {
    @NotNull
    private final String version;
    private final int build;
    @NotNull
    private final Date releaseDate;
    private final boolean firstRun;

    CurrentVersion(@NotNull String version, int build, @NotNull Date releaseDate, boolean firstRun) {
        this.version = version;
        this.build = build;
        this.releaseDate = releaseDate;
        this.firstRun = firstRun;
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    public int getBuild() {
        return build;
    }

    @NotNull
    public String getMajorVersion() {
        final int dot = version.indexOf('.');
        return dot < 0 ? version : version.substring(0, dot);
    }

    @NotNull
    public Date getReleaseDate() {
        return releaseDate;
    }

    public boolean isFirstRun() {
        return firstRun;
    }
}
