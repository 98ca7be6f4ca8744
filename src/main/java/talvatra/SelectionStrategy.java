package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides whether the commit dialog has an output (options) step before the preparation, and
 * moves the commit options between that step and the options object.
 */
public interface SelectionStrategy {
    @Nullable
    CommitStep getOutputStep();

    /** Shows the options on the output step. */
    void restoreOptions(@NotNull CommitOptions options);

    /** Writes the choices of the output step into the options. */
    void saveOptions(@NotNull CommitOptions options);
}
