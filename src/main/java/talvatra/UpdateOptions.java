package talvatra;

import org.apache.subversion.javahl.types.Revision;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How an update runs: recursively or not, and to which revision (HEAD when none is set).
 */
public final class UpdateOptions {
    private final boolean recursive;
    private Long revision;

    private UpdateOptions(boolean recursive) {
        this.recursive = recursive;
    }

    @NotNull
    public static UpdateOptions create(boolean recursive) {
        return new UpdateOptions(recursive);
    }

    public void setRevision(@Nullable Long revision) {
        this.revision = revision;
    }

    public boolean isRecursive() {
        return recursive;
    }

    @NotNull
    public Revision getRevision() {
        return revision != null ? Revision.getInstance(revision) : Revision.HEAD;
    }
}
