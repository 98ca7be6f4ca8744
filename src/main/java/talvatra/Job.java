package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Background work run by a {@link JobPanel}; it stops early when the sink says so.
 */
@FunctionalInterface
public interface Job {
    void run(@NotNull ProgressSink sink) throws Exception;
}
