package talvatra;

/**
 * Makes the SVN contexts of background work, each over the clients of an auth provider.
 */
public final class SvnContextFactory {
    private static final SvnContextFactory INSTANCE = new SvnContextFactory();

    public static SvnContextFactory getInstance() {
        return INSTANCE;
    }

    SvnContext2 create(SvnClientFactory authProvider) {
        return new SvnContext2(authProvider);
    }
}
