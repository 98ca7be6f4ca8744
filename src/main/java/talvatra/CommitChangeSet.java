package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changes of one working copy that go into one commit, with their message.
 */
public final class CommitChangeSet {
    private final Root root;
    private final ChangeList changes;
    @Nullable
    private String message;

    public CommitChangeSet(@NotNull Root root, @NotNull ChangeList changes) {
        this.root = root;
        this.changes = changes;
    }

    @NotNull
    public Root getRoot() {
        return root;
    }

    @NotNull
    public ChangeList getChanges() {
        return changes;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    /** The working copy a change set commits from and the repository URL of its root. */
    public static final class Root {
        private final WorkingCopyRoot workingCopyRoot;
        private final RepositoryUrl url;

        public Root(@NotNull WorkingCopyRoot workingCopyRoot, @NotNull RepositoryUrl url) {
            this.workingCopyRoot = workingCopyRoot;
            this.url = url;
        }

        @NotNull
        public WorkingCopyRoot getWorkingCopyRoot() {
            return workingCopyRoot;
        }

        @NotNull
        public RepositoryUrl getUrl() {
            return url;
        }
    }
}
