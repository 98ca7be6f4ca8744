package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the text shown for a repository URL, e.g. its path within the repository.
 */
public interface UrlPathResolver {
    @NotNull
    String resolve(@NotNull RepositoryUrl url);
}
