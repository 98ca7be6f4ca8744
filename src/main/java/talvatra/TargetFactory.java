package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Targets of SVN commands: a local path as javahl takes it, or a URL at a revision.
 */
public final class TargetFactory {
    private TargetFactory() {
    }

    @NotNull
    public static String create(@NotNull SvnTarget target) {
        return target.getPath().toString();
    }

    /** url at revision; without a revision the URL at HEAD. */
    @NotNull
    public static RevisionLocation create(@NotNull RepositoryUrl url, @Nullable Long revision) {
        return new RevisionLocation(url, revision != null ? revision : -1);
    }

}
