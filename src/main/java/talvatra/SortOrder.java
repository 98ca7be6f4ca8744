package talvatra;

/**
 * The direction rows are sorted in.
 */
public enum SortOrder {
    ASCENDING, DESCENDING
}
