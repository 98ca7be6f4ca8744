package talvatra;

/**
 * How deep a commit takes selected directories: DEFAULT follows the recursive option.
 */
public enum DepthMode {
    DEFAULT, EMPTY, IMMEDIATES, INFINITY;

    /** The SVN depth for a selected directory. */
    public Depth toDepth(boolean recursive) {
        return switch (this) {
            case DEFAULT -> recursive ? Depth.INFINITY : Depth.EMPTY;
            case EMPTY -> Depth.EMPTY;
            case IMMEDIATES -> Depth.IMMEDIATES;
            case INFINITY -> Depth.INFINITY;
        };
    }
}
