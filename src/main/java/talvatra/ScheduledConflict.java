package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A directory in conflict that a commit plan names, so the commit reports the conflict.
 */
public class ScheduledConflict extends ScheduledOperation {
    public ScheduledConflict(@NotNull ChangeRef ref) {
        super(ref, OperationKind.COMMIT, StatusKind.CONFLICTED);
    }
}
