package talvatra;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects a listing into item timings: each item gets the commit date of the newest change
 * listed at or below its URL; items without one keep their start time.
 */
final class UpdateListing {
    private final List timings;
    private final RepositoryUrl anchor;
    private final Set<ItemTiming> dated = new HashSet<>();

    UpdateListing(List timings, RepositoryUrl anchor) {
        this.timings = timings;
        this.anchor = anchor;
    }

    /** A change at url (below the anchor) committed at time. */
    void onChange(RepositoryUrl url, long time) {
        if (!anchor.contains(url)) {
            return;
        }
        for (Object entry : timings) {
            final ItemTiming timing = (ItemTiming) entry;
            if (timing.getItem().getItem().getUrl().contains(url) && (dated.add(timing) || time > timing.getTimestamp())) {
                timing.setTimestamp(time);
            }
        }
    }
}
