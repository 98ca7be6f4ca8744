/*
 * Pairs a whitespace mode with a trim mode; DEFAULT compares whitespace and trims nothing, and the
 * getters return the record components.
 */
package talvatra;

/**
 * How a text compare treats whitespace.
 */
public record DiffOptions(WhitespaceMode whitespaceMode, TrimMode trimMode) {
    public static final DiffOptions DEFAULT = new DiffOptions(WhitespaceMode.COMPARE, TrimMode.NONE);

    public WhitespaceMode getWhitespaceMode() {
        return whitespaceMode;
    }

    public TrimMode getTrimMode() {
        return trimMode;
    }
}
