package talvatra;

/**
 * Whether the automatic update check runs. DISABLED still lets the first run and a forced check
 * through.
 */
public enum CheckMode {
    AUTOMATIC,
    DISABLED
}
