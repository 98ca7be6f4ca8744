package talvatra;

/**
 * How a side's text relates to its file: as read (NONE) or edited since.
 */
public enum ContentState {
    NONE, EDITED
}
