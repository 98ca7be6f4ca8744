package talvatra;

/**
 * The state of the licence as evaluated at start or after a change.
 */
public enum LicenseStatus {
    VALID, EVALUATION, EVALUATION_EXPIRED, FAILED, BLOCKED, EXPIRED, INVALID, NONE
}
