package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SVN environment of a background refresh: clients that log in through the given provider,
 * prompting only when the options allow it.
 */
public final class SvnRefreshContext extends ActionContext {
    SvnRefreshContext(@NotNull SvnClientFactory clients) {
        super(clients);
    }

    /** The owner and connection options are not needed by javahl clients. */
    @NotNull
    public static SvnRefreshContext create(@NotNull SvnContextFactory factory, @NotNull SvnClientFactory authProvider, @NotNull ContextOptions options,
                                     @Nullable Object owner, @Nullable Object connectionOptions) {
        return factory.create(options.interactive() ? authProvider : org.tmatesoft.svn.core.javahl17.SVNClientImpl::newInstance);
    }
}
