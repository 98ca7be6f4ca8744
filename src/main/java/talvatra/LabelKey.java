package talvatra;

/**
 * Something a label (a marked line range) is kept for across recomputes.
 */
public interface LabelKey {
}
