package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * What to compare: a removed file (its BASE content) with the file that replaced it, and what the
 * compare needs on its way.
 */
public final class NavigationRequest {
    final SvnTarget oldFile;
    final SvnTarget newFile;
    final Session session;
    final EnvironmentFactory envFactory;
    final ClientContext context;
    final GlobalSettings settings;
    final FileCache fileCache;

    public NavigationRequest(@NotNull SvnTarget oldFile, @NotNull SvnTarget newFile, Session session, EnvironmentFactory envFactory,
                             @NotNull ClientContext context, GlobalSettings settings, @NotNull FileCache fileCache) {
        this.oldFile = oldFile;
        this.newFile = newFile;
        this.session = session;
        this.envFactory = envFactory;
        this.context = context;
        this.settings = settings;
        this.fileCache = fileCache;
    }
}
