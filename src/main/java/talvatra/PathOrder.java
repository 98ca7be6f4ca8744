package talvatra;

import java.util.Comparator;

/**
 * Orders of paths: COMPARATOR for relative paths (a path right before those below it), NATURAL
 * for path entries (by path, then depth).
 */
public final class PathOrder {
    public static final Comparator<MergeInfoPath> COMPARATOR = MergeInfoPathOrder.DEFAULT;
    public static final Comparator<PathSetEntry> NATURAL = Comparator.comparing(PathSetEntry::getPath, COMPARATOR).thenComparing(PathSetEntry::getDepth);

    private PathOrder() {
    }
}
