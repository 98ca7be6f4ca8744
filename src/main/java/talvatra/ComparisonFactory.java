package talvatra;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the comparison of one whole revision: every file changed below the location's URL in its
 * revision against its previous version.
 */
public final class ComparisonFactory {
    private ComparisonFactory() {
    }

    /** recursive: kept for callers; the whole subtree below the URL is compared. */
    @NotNull
    public static SvnOperation create(@NotNull RevisionLocation location, boolean recursive, @NotNull ActionContext env, EnvironmentFactory environments,
                                      @NotNull Authentication parent, UrlPathResolver pathResolver, ExecutionFactory factory, @NotNull Repository progress) {
        return new RevisionDiffOperation(env, parent, location, Set.of(), progress);
    }
}
