package talvatra;

/**
 * Whether a text compare has contents to show.
 */
public enum ContentStatus {
    AVAILABLE, NONE
}
