package talvatra;

/**
 * Which changes a text compare shows; None hides none.
 */
public enum DiffFilter {
    None
}
