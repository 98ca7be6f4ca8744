package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A repository location whose content the program caches and watches for new revisions.
 */
public final class RepositoryTarget {
    private final RepositoryUrl url;

    public RepositoryTarget(@NotNull RepositoryUrl url) {
        this.url = url;
    }

    public @NotNull RepositoryUrl getUrl() {
        return url;
    }

    /** A stable sort key (the URL text). */
    public @NotNull String getKey() {
        return url.toUrlString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RepositoryTarget && ((RepositoryTarget) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
