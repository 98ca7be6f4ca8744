/*
 * Builds a RevisionDiffOperation comparing every given revision pair.
 */
package talvatra;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the combined comparison of several revision pairs below a common URL.
 */
public final class MultiComparisonFactory {
    private MultiComparisonFactory() {
    }

    @NotNull
    public static SvnOperation create(RepositoryUrl commonUrl, @NotNull Set<RevisionPair> pairs, @NotNull ActionContext env, EnvironmentFactory environments,
                                      @NotNull Authentication parent, UrlPathResolver pathResolver, ExecutionFactory factory, @NotNull Repository progress) {
        // Only env, parent, pairs and progress reach the operation; its third argument is always
        // null.
        return new RevisionDiffOperation(env, parent, null, pairs, progress);
    }
}
