package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where revision labels come from: the selection of the revision list, the URL a revision is
 * labelled with and the fallback URL.
 */
public interface LabelContext {
    @NotNull
    ItemSelection getItemSelection();

    /** The URL the revision is labelled with, or null when it has none. */
    @Nullable
    RepositoryUrl getLabelUrl(@NotNull RevisionRef revision);

    @NotNull
    Defaults getDefaults();

    /** The defaults of the context. */
    interface Defaults {
        @NotNull
        RepositoryUrl getDefaultUrl();
    }

    /** The URL labels are made relative to: the default URL. */
    @NotNull
    default RepositoryUrl getBaseUrl() {
        return getDefaults().getDefaultUrl();
    }
}
