package talvatra;

import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * A background step on one file or directory: run on the job's executor, logged with its
 * description, a failure logged under its title.
 */
public abstract class AbstractJob {
    private static final Logger log = LoggerFactory.getLogger("talvatra.job");
    private final Executor executor;

    protected AbstractJob(@NotNull Executor executor) {
        this.executor = executor;
    }

    protected abstract String getTitle();

    protected abstract String getDescription();

    protected abstract Path getPath();

    /** Runs step on the job's path, on the executor. */
    public void start(@NotNull Consumer<Path> step) {
        executor.execute(() -> {
            log.info(getDescription() + ": " + getPath());
            try {
                step.accept(getPath());
            } catch (RuntimeException e) {
                log.error(getTitle() + " failed: " + e.getMessage(), e);
            }
        });
    }
}
