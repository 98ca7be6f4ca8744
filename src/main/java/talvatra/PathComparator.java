package talvatra;

import java.util.Comparator;

/**
 * Orders targets by local path, so a directory comes right before the items below it.
 */
public final class PathComparator implements Comparator<SvnTarget> {
    public static final PathComparator INSTANCE = new PathComparator();

    private PathComparator() {
    }

    @Override
    public int compare(SvnTarget o1, SvnTarget o2) {
        return o1.getPath().compareTo(o2.getPath());
    }
}
