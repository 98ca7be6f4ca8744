package talvatra;

import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference to a working-copy item an operation changes, with the item it was moved or copied
 * from, if any.
 */
public final class ChangeRef {
    private final SvnTarget target;
    private final boolean directory;
    private final ChangeRef source;

    public ChangeRef(@NotNull SvnTarget target, boolean directory) {
        this(target, directory, null);
    }

    public ChangeRef(@NotNull SvnTarget target, boolean directory, @Nullable ChangeRef source) {
        this.target = target;
        this.directory = directory;
        this.source = source;
    }

    public @NotNull SvnTarget getTarget() {
        return target;
    }

    public @NotNull RepoPath getRepoPath() {
        return target.getRepoPath();
    }

    public @NotNull String getPath() {
        return target.getPathString();
    }

    public boolean isDirectory() {
        return directory;
    }

    /** The item this one was moved or copied from, or null. */
    public @Nullable ChangeRef getSource() {
        return source;
    }

    public boolean hasNoSource() {
        return source == null;
    }

    /**
     * The original (moved-from) item; with recursive set, followed back to the first original.
     */
    public @Nullable ChangeRef getOriginal(boolean recursive) {
        ChangeRef original = source;
        while (recursive && original != null && original.source != null) {
            original = original.source;
        }
        return original;
    }

    /** The parent directory's reference, or null at the root (beyondRoot as in SvnTarget.getParent). */
    public @Nullable ChangeRef getParent(boolean beyondRoot) {
        final SvnTarget parent = target.getParent(beyondRoot);
        return parent != null ? new ChangeRef(parent, true) : null;
    }

    public boolean exists() {
        return Files.exists(target.getPath());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChangeRef && ((ChangeRef) o).target.equals(target);
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }

    @Override
    public String toString() {
        return target.toString();
    }

    /** The item as one side of a compare: titled with its working-copy path. */
    public @NotNull com.miratra.q.io.FileInfo getFileInfo() {
        return new com.miratra.q.io.FileInfo(getRepoPath().asString());
    }
}
