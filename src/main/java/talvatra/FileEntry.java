package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of a working-copy model, as a model walk hands it out.
 */
public interface FileEntry {
    @NotNull SvnTarget getTarget();

    /** The path relative to the working-copy root. */
    @NotNull RepoPath getPath();

    @Nullable String getChangelist();
}
