package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The copy sources of a revision's changed paths. A path below a copied directory has the
 * corresponding path below the directory's source, unless it was added on its own.
 */
public final class InfoIndex {
    private final NodeInfo info;

    public InfoIndex(@NotNull NodeInfo info) {
        this.info = info;
    }

    /** Where url was copied from in this revision, or null. */
    public @Nullable RepositoryUrl resolveUrl(@NotNull RepositoryUrl url) {
        final NodeEntry source = findSource(url);
        if (source == null) {
            return null;
        }
        final RepoPath below = url.relativeTo(source.getUrl());
        return below != null ? source.getCopyFromUrl().resolve(below) : null;
    }

    /** The revision url was copied from, else the revision of this change. */
    public long resolveRevision(@NotNull RepositoryUrl url) {
        final NodeEntry source = findSource(url);
        return source != null ? source.getCopyFromRevision() : info.getRevision();
    }

    /** The entry of url or of its nearest copied ancestor that gives url's copy source. */
    private NodeEntry findSource(RepositoryUrl url) {
        NodeEntry best = null;
        for (Object o : info.getEntries()) {
            final NodeEntry entry = (NodeEntry) o;
            if (entry.getUrl().equals(url) && entry.getCopyFromUrl() == null && entry.getNodeKind() != NodeKind.MODIFIED) {
                return null;
            }
            if (entry.getCopyFromUrl() != null && entry.getUrl().contains(url)
                && (best == null || best.getUrl().contains(entry.getUrl()))) {
                best = entry;
            }
        }
        return best;
    }
}
