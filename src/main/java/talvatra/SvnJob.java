package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Background work that needs an SVN environment.
 */
@FunctionalInterface
public interface SvnJob {
    void run(@NotNull ActionContext environment, @NotNull ProgressSink sink) throws Exception;
}
