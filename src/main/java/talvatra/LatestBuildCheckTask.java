package talvatra;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The asked-for latest-build check: fetches the build offered at the latest-build URL and shows
 * the result over the authentication's window, even a build reported before.
 */
public final class LatestBuildCheckTask implements Runnable {
    @NotNull
    private final UpdateChecker checker;
    @NotNull
    private final CheckState checkState;
    @NotNull
    private final LicenseTransport transport;
    @NotNull
    private final Authentication authentication;

    public LatestBuildCheckTask(@NotNull UpdateChecker checker, @NotNull CheckState checkState, @NotNull LicenseTransport transport,
                                @NotNull Authentication authentication) {
        this.checker = checker;
        this.checkState = checkState;
        this.transport = transport;
        this.authentication = authentication;
    }

    @Override
    public void run() {
        checker.latestBuildChecker.setUpdateSource(new UpdateSource(Objects.requireNonNull(checker.latestBuildUrl)));
        checker.latestBuildChecker.check(true, checkState.getSettings(), transport,
                                         new LatestBuildCallback(checker, new LicenseState(checker.license, null)), authentication);
    }
}
