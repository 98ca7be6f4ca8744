package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An SVN command run by {@link TaskRunner#runCommand}: it gets the operation context, the cancel
 * check, a listener (may be null), the progress receiver and the progress sink; its result is
 * applied afterwards on the UI thread.
 */
@FunctionalInterface
public interface CommandCallback<L> {
    @Nullable
    PropertyChange run(@NotNull OperationContext context, @NotNull CancelCheck cancelCheck, @Nullable L listener, @NotNull Repository repository,
                       @NotNull ProgressSink progressSink);
}
