package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The item a log's revision actions are pinned to: a revision and the URL it is shown at, else the
 * logged item without a fixed revision. The selected item is the first selected revision; labels
 * use each revision's own URL.
 */
public final class LogItemSelection implements ItemSelection, LabelContext {
    private final FileSelection selection;
    private RevisionRef item;
    private RepositoryUrl url;

    public LogItemSelection(@NotNull FileSelection selection) {
        this.selection = selection;
    }

    @Override
    @Nullable
    public Object getSelectedItem() {
        return selection.getRevisions(false).isEmpty() ? null : selection.getRevisions(false).getFirst();
    }

    @Override
    public void setItem(@NotNull RevisionRef revision, @NotNull RepositoryUrl url) {
        this.item = revision;
        this.url = url;
    }

    /** The pinned item's URL at its revision, else the logged item's URL without a fixed revision. */
    @Override
    @NotNull
    public RevisionLocation getLocation() {
        return item != null ? new RevisionLocation(url, item.getInfo().getRevision()) : new RevisionLocation(defaultUrl(), -1);
    }

    @Override
    @NotNull
    public ItemSelection getItemSelection() {
        return this;
    }

    @Override
    @Nullable
    public RepositoryUrl getLabelUrl(@NotNull RevisionRef revision) {
        return revision.getUrl();
    }

    @Override
    @NotNull
    public Defaults getDefaults() {
        return this::defaultUrl;
    }

    /** The logged item's URL: that of the selected revisions. */
    private RepositoryUrl defaultUrl() {
        return ((RevisionRef) selection.getRevisions(false).getFirst()).getUrl();
    }
}
