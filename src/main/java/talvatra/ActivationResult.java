package talvatra;

/**
 * The outcome of a licence activation: the status, and for a failure its title and a hint.
 */
public final class ActivationResult {
    private final LicenseStatus status;
    private final String title;
    private final String hint;

    public ActivationResult(LicenseStatus status, String title, String hint) {
        this.status = status;
        this.title = title;
        this.hint = hint;
    }

    public LicenseStatus getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }
}
