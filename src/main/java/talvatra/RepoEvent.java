package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Posted after the program changed the repository at a URL (e.g. committed below it).
 */
public record RepoEvent(@NotNull RepositoryUrl getUrl) {
    /** The trunk/branches/tags layout around the event's URL, or null. */
    @org.jetbrains.annotations.Nullable
    public BranchMap getBranchMap() {
        return BranchMap.of(getUrl);
    }
}
