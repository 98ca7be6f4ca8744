package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A cached repository location at a revision; equal keys name the same thing.
 */
public record CacheKey(@NotNull RepositoryTarget getItem, @NotNull ItemRevision getRevision) {
}
