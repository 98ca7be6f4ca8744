package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit-plan entry that is not a change to commit but a notice about an item (with the status
 * it is shown with) that can describe itself.
 */
public abstract class BaseOperation implements Operation {
    private final ChangeRef ref;
    private final StatusKind status;

    protected BaseOperation(@NotNull ChangeRef ref, @NotNull StatusKind status) {
        this.ref = ref;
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
        return null;
    }

    @NotNull
    public StatusKind getStatus() {
        return status;
    }

    public abstract void describe(@NotNull DescriptionBuilder descriptionBuilder);

    @Override
    public String toString() {
        return status + " " + ref.getRepoPath().asString();
    }
}
