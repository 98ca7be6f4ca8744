/*
 * Four depth levels with conversions both ways to javahl's depth type. The constant order matters:
 * DepthChooser turns combo indices into Depth values through values() and ordinal().
 */
package talvatra;

/**
 * How far an SVN operation reaches below its target; maps onto the javahl depth.
 */
public enum Depth {
    EMPTY, FILES, IMMEDIATES, INFINITY;

    /** javahl-style spellings used by some callers. */
    public static final Depth empty = EMPTY;
    public static final Depth files = FILES;
    public static final Depth immediates = IMMEDIATES;
    public static final Depth infinity = INFINITY;

    public org.apache.subversion.javahl.types.Depth toJavahl() {
        return switch (this) {
            case EMPTY -> org.apache.subversion.javahl.types.Depth.empty;
            case FILES -> org.apache.subversion.javahl.types.Depth.files;
            case IMMEDIATES -> org.apache.subversion.javahl.types.Depth.immediates;
            case INFINITY -> org.apache.subversion.javahl.types.Depth.infinity;
        };
    }

    /**
     * A null depth counts as fully recursive. exclude folds into EMPTY, and any other unlisted
     * javahl value becomes INFINITY, so converting those back gives a different javahl depth.
     */
    public static Depth of(org.apache.subversion.javahl.types.Depth depth) {
        if (depth == null) {
            return INFINITY;
        }
        return switch (depth) {
            case empty, exclude -> EMPTY;
            case files -> FILES;
            case immediates -> IMMEDIATES;
            default -> INFINITY;
        };
    }
}
