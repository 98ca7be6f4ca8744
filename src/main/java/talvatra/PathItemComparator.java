package talvatra;

import java.util.Comparator;

/**
 * Orders changed paths by their path.
 */
public final class PathItemComparator implements Comparator<PathItem> {
    @Override
    public int compare(PathItem a, PathItem b) {
        return a.getPath().compareTo(b.getPath());
    }
}
