package talvatra;

/**
 * Whether a compare side was read (VALID), does not exist (MISSING) or failed to read (INVALID).
 */
public enum SideStatus {
    VALID, MISSING, INVALID
}
