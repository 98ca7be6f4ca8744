package talvatra;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a commit step hands to the next: the change sets still to commit and whether the commit
 * is recursive.
 */
public final class CommitState {
    @Nullable
    private Set<CommitChangeSet> changeSets;
    private boolean recursive;

    /** Copies from into to (the change sets themselves are shared). */
    public static void copy(@NotNull CommitState from, @NotNull CommitState to) {
        to.changeSets = from.changeSets;
        to.recursive = from.recursive;
    }

    @Nullable
    public Set<CommitChangeSet> getChangeSets() {
        return changeSets;
    }

    public void setChangeSets(@Nullable Set changeSets) {
        this.changeSets = changeSets;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }
}
