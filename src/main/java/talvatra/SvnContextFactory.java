package talvatra;

/**
 * Makes the SVN contexts of background work, each over the clients of an auth provider.
 */
public final class SvnContextFactory {
    private static final SvnContextFactory INSTANCE = new SvnContextFactory();

    public static SvnContextFactory getInstance() {
        return INSTANCE;
    }

    SvnRefreshContext create(SvnClientFactory authProvider) {
        return new SvnRefreshContext(authProvider);
    }
}
