package talvatra;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the update check needs of the running program: its version, the executor for the
 * fetches, the state directory with the check state, the notifications of background checks and
 * the values of the URL placeholders (each entry is the name followed by its value).
 */
public final class UpdateContext {
    @NotNull
    private final ActivationSettings settings;
    @NotNull
    private final CurrentVersion currentVersion;
    @NotNull
    private final Executor executor;
    @NotNull
    private final Path stateDir;
    @NotNull
    private final CheckState checkState;
    @Nullable
    private final DialogContext notifications;

    public UpdateContext(@NotNull ActivationSettings settings, int build, @NotNull Date releaseDate, @NotNull Executor executor,
                         @NotNull Path stateDir, @Nullable DialogContext notifications) {
        final Path stateFile = stateDir.resolve("update-check.properties");
        this.settings = settings;
        this.currentVersion = new CurrentVersion(settings.getClientVersion(), build, releaseDate, !Files.exists(stateFile));
        this.executor = executor;
        this.stateDir = stateDir;
        this.checkState = new CheckState(stateFile, settings);
        this.notifications = notifications;
    }

    @NotNull
    public CurrentVersion getCurrentVersion() {
        return currentVersion;
    }

    @NotNull
    public Executor getExecutor() {
        return executor;
    }

    @NotNull
    public Path getStateStore() {
        return stateDir;
    }

    @NotNull
    public CheckState getCheckState() {
        return checkState;
    }

    @NotNull
    public Iterable<String> getPlaceholders() {
        return List.of("product" + AppInfo.getProductToken(), "version" + currentVersion.getVersion(),
                       "build" + currentVersion.getBuild(), "edition" + getEdition());
    }

    @NotNull
    public String getEdition() {
        return settings.getEditionName();
    }

    @Nullable
    DialogContext getNotifications() {
        return notifications;
    }
}
