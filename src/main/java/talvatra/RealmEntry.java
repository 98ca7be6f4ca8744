/*
 * Holds a password state and the label it is shown under, both fixed at construction. RealmColumn
 * builds these when formatting an entry.
 */
package talvatra;

final class RealmEntry {
    private final PasswordState state;
    private final String label;

    public RealmEntry(final PasswordState state, final String label) {
        this.state = state;
        this.label = label;
    }

    public PasswordState getState() {
        return this.state;
    }

    public String getLabel() {
        return this.label;
    }
}
