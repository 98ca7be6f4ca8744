package talvatra;

import java.util.Comparator;

/**
 * Orders revision entries from the oldest revision to the newest.
 */
public final class RevisionOrder implements Comparator<RevisionEntry> {
    @Override
    public int compare(RevisionEntry a, RevisionEntry b) {
        return Long.compare(a.getRevisionNumber().getRevision(), b.getRevisionNumber().getRevision());
    }
}
