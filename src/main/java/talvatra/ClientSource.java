package talvatra;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * What a dialog needs to run SVN work: where SVN environments come from and the background
 * executor to run the work on.
 */
public class ClientSource {
    private final EnvironmentFactory environmentFactory;
    private final Executor executor;

    public ClientSource(@NotNull EnvironmentFactory environmentFactory, @NotNull Executor executor) {
        this.environmentFactory = environmentFactory;
        this.executor = executor;
    }

    public @NotNull EnvironmentFactory getSvnEnvironmentFactory() {
        return environmentFactory;
    }

    public @NotNull Executor getExecutor() {
        return executor;
    }
}
