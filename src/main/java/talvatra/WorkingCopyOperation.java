package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An SVN command on a working copy, run through {@link CommandRunner}: it reports the items it
 * changes and returns what to apply on the UI side afterwards (null for nothing).
 */
public interface WorkingCopyOperation {
    Logger LOG = LoggerFactory.getLogger("talvatra.operation");

    @Nullable
    PropertyChange perform(@NotNull OperationContext context, @NotNull Session session, @NotNull ChangeListener listener,
                           @NotNull Repository repository, @NotNull ProgressSink progress);
}
