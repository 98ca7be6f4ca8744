package talvatra;

import java.util.Comparator;

/**
 * Orders of relative paths; DEFAULT compares their '/'-separated text, so a path comes right
 * before the paths below it.
 */
public final class MergeInfoPathOrder {
    public static final Comparator<MergeInfoPath> DEFAULT = Comparator.naturalOrder();

    private MergeInfoPathOrder() {
    }
}
