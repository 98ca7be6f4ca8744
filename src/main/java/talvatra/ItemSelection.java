package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selected item of a revision list and the URL it is shown at.
 */
public interface ItemSelection {
    @Nullable
    Object getSelectedItem();

    /** Selects the revision, shown at the given URL. */
    void setItem(@NotNull RevisionRef revision, @NotNull RepositoryUrl url);

    /** The selected item's URL at its revision (-1: no fixed revision). */
    @NotNull
    RevisionLocation getLocation();
}
