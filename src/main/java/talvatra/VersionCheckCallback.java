package talvatra;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * The callback of the automatic check: records a successful check and announces new versions as
 * notifications; "up to date" and failures are only logged.
 */
public final class VersionCheckCallback extends FetchCallback {
    @NotNull
    private final CheckState checkState;

    public VersionCheckCallback(@NotNull UpdateChecker checker, @NotNull Executor executor, @NotNull CheckState checkState,
                                @NotNull LicenseTransport transport) {
        super(checker);
        this.checkState = checkState;
    }

    @Override
    void fetched(@NotNull VersionInfo info) {
        checkState.recordCheck(checker.context.getCurrentVersion());
        super.fetched(info);
    }
}
