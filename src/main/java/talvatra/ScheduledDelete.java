package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The deletion of a directory that a commit leaves empty.
 */
public class ScheduledDelete extends ScheduledOperation {
    public ScheduledDelete(@NotNull ChangeRef ref) {
        super(ref, OperationKind.DELETE);
    }
}
