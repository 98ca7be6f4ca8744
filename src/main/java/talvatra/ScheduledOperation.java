/*
 * Holds one commit-plan item as a change reference, an operation kind and a working-copy status.
 * The two-argument constructor derives the status from the kind: REMOVED for DELETE and MODIFIED
 * for any other kind. Subclasses pass an explicit status only when it must differ.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An item scheduled for the commit, with its working-copy status.
 */
public class ScheduledOperation implements Operation, VersionedChange {
    private final ChangeRef ref;
    private final OperationKind kind;
    private final StatusKind status;

    public ScheduledOperation(@NotNull ChangeRef ref, @NotNull OperationKind kind) {
        this(ref, kind, kind == OperationKind.DELETE ? StatusKind.REMOVED : StatusKind.MODIFIED);
    }

    public ScheduledOperation(@NotNull ChangeRef ref, @NotNull OperationKind kind, @NotNull StatusKind status) {
        this.ref = ref;
        this.kind = kind;
        this.status = status;
    }

    @Override
    @NotNull
    public ChangeRef getRef() {
        return ref;
    }

    @Override
    @Nullable
    public RepoPath getOriginalPath() {
        // Null when the reference has no source, else that source's repository path.
        final ChangeRef source = ref.getSource();
        return source != null ? source.getRepoPath() : null;
    }

    @NotNull
    public OperationKind getKind() {
        return kind;
    }

    @NotNull
    public StatusKind getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return status + " " + ref.getRepoPath().asString();
    }
}
