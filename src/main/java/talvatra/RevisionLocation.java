/*
 * A repository URL paired with a revision number, with value equality on both, so it can serve as
 * a set member and a sort key.
 */
package talvatra;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A repository URL at a revision (-1 for HEAD).
 */
public final class RevisionLocation {
    private final RepositoryUrl url;
    private final long revision;

    public RevisionLocation(@NotNull RepositoryUrl url, long revision) {
        this.url = url;
        this.revision = revision;
    }

    public @NotNull RepositoryUrl getUrl() {
        return url;
    }

    public long getRevision() {
        return revision;
    }

    /** The URL as text. */
    public @NotNull String getPath() {
        return url.toUrlString();
    }

    /** "url@revision", the form SVN commands take. */
    public @NotNull String getKey() {
        // A negative revision gives the bare URL; otherwise "url@12".
        return revision < 0 ? url.toUrlString() : url.toUrlString() + "@" + revision;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both the URL and the revision match, which keeps equal pairs from
        // appearing twice in a set.
        return o instanceof RevisionLocation && ((RevisionLocation) o).url.equals(url) && ((RevisionLocation) o).revision == revision;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, revision);
    }

    @Override
    public String toString() {
        return getKey();
    }
}
