package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Told after the log message of a revision was changed in the repository.
 */
@FunctionalInterface
public interface CommitListener {
    void commitMessageChanged(long revision, @NotNull Repository repository, @NotNull ProgressSink progressSink);
}
