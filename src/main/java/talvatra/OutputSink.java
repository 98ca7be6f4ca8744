package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the operations an action produces (e.g. a comparison) and runs them, showing their result.
 */
@FunctionalInterface
public interface OutputSink {
    void accept(@NotNull SvnOperation operation);
}
