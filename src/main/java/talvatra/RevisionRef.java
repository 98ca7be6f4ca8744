package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * An item of a revision (log) view: its URL and the revision record it belongs to.
 */
public interface RevisionRef extends NamedItem {
    @NotNull RepositoryUrl getUrl();

    @NotNull NodeInfo getInfo();

    /** The URL at the item's revision. */
    @Override
    default @NotNull RevisionLocation getRevisionNumber() {
        return new RevisionLocation(getUrl(), getInfo().getRevision());
    }
}
