package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Where an operation opens its repository session for a URL: the repository root.
 */
public final class OperationFactory {
    private OperationFactory() {
    }

    /** context: kept for callers. */
    @NotNull
    public static RepositoryUrl create(@NotNull RepositoryUrl url, OperationContext context) {
        return url.getRepoRoot();
    }
}
