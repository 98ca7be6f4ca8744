package talvatra;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * What dialogs need to reach the repository: the SVN environments of their actions and the executor
 * their background tasks run on.
 */
public final class RepositoryAccess {
    private final EnvironmentFactory environmentFactory;
    private final Executor taskContext;

    public RepositoryAccess(@NotNull EnvironmentFactory environmentFactory, @NotNull Executor taskContext) {
        this.environmentFactory = environmentFactory;
        this.taskContext = taskContext;
    }

    @NotNull
    public EnvironmentFactory getEnvironmentFactory() {
        return environmentFactory;
    }

    @NotNull
    public Executor getTaskContext() {
        return taskContext;
    }
}
