package talvatra;

/**
 * Immutable pair of a password state and the label shown before it.
 */
final class RealmEntry {
    private final PasswordState realm;
    private final String label;

    public RealmEntry(final PasswordState realm, final String label) {
        this.realm = realm;
        this.label = label;
    }

    public PasswordState getRealm() {
        return this.realm;
    }

    public String getLabel() {
        return this.label;
    }
}
