package talvatra;

/**
 * The kind of a refresh and whether it may prompt for logins.
 */
public final class RefreshParams {
    private final RefreshType type;
    private final boolean interactive;

    public RefreshParams(RefreshType type, boolean interactive) {
        this.type = type;
        this.interactive = interactive;
    }

    public RefreshType getType() {
        return type;
    }

    public boolean isInteractive() {
        return interactive;
    }
}
