package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * What the commit dialog takes from its window: the commit preferences, the refresh after a
 * commit and the window's views.
 */
public interface AppContext {
    @NotNull
    CommitPreferences getCommitPreferences();

    @NotNull
    VersionRefresher getVersionRefresher();

    @NotNull
    ViewContext getViewContext();
}
