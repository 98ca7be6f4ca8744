package talvatra;

import lombok.Data;

/**
 * The options of one commit: depth, recursion, which kinds of changes and nested working copies
 * it takes, and how selected directories are treated.
 */
@Data
public final class CommitOptions {
    private DepthMode depth = DepthMode.DEFAULT;
    private boolean useSelectedTargets;
    private boolean recursive;
    private boolean addsIncluded;
    private boolean deletesIncluded;
    private boolean commitNested;
    private boolean operateOnDirs;
    private boolean recurseIntoNested;
}
