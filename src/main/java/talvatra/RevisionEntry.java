package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A revision of an item (its URL and log record) with the item's properties at that revision, as
 * far as they were fetched.
 */
public final class RevisionEntry implements RevisionRef {
    private final RepositoryUrl url;
    private final NodeInfo info;
    private PropertyMap properties = PropertyMap.EMPTY;

    public RevisionEntry(@NotNull RepositoryUrl url, @NotNull NodeInfo info) {
        this.url = url;
        this.info = info;
    }

    /** The revision of item. */
    public static long revisionOf(@NotNull RevisionRef item) {
        return item.getInfo().getRevision();
    }

    /** An item without a repository revision (e.g. the working copy's own state). */
    public static boolean isUnversioned(@NotNull RevisionRef item) {
        return item.getInfo().getRevision() < 0;
    }

    @Override
    public @NotNull RepositoryUrl getUrl() {
        return url;
    }

    @Override
    public @NotNull NodeInfo getInfo() {
        return info;
    }

    public @NotNull PropertyMap getProperties() {
        return properties;
    }

    public void setProperties(@NotNull PropertyMap properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        return info.getRevision() + ", " + url.getDisplayName();
    }
}
