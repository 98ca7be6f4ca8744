package talvatra;

/**
 * A column width shared between panels so that their columns line up.
 */
public final class WidthHint {
    /** The widest width reported so far. */
    int width;
}
