package talvatra;

/**
 * Whether a saved credential has its password (or passphrase) stored with it.
 */
public enum PasswordState {
    SAVED, NOT_SAVED
}
