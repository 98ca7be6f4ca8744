package talvatra;

/**
 * Options of an SVN context made for background work: whether it may prompt for logins.
 */
public record ContextOptions(boolean interactive) {
    public static ContextOptions defaults() {
        return new ContextOptions(true);
    }
}
