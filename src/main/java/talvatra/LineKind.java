package talvatra;

/**
 * A shown row holds a line of text, or meta information (a folded run).
 */
public enum LineKind {
    text, meta
}
