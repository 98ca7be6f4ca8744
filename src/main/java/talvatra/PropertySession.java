package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The revisions whose properties are fetched together, from the selected revisions of a log.
 * It has changes until its properties were fetched once.
 */
public final class PropertySession {
    private final List<RevisionEntry> revisions = new ArrayList<>();
    private boolean open;
    private boolean fetched;

    public PropertySession(@NotNull List<? extends RevisionRef> selected) {
        for (RevisionRef ref : selected) {
            revisions.add(new RevisionEntry(ref.getUrl(), ref.getInfo()));
        }
    }

    /** The revisions; with fetchedOnly, none before the properties were fetched. */
    @NotNull
    public List<RevisionEntry> getRevisions(boolean fetchedOnly) {
        return fetchedOnly && !fetched ? List.of() : List.copyOf(revisions);
    }

    public synchronized boolean hasChanges() {
        return !open && !fetched && !revisions.isEmpty();
    }

    public synchronized void open() {
        open = true;
    }

    /** Ends a fetch; the properties count as fetched. */
    public synchronized void close() {
        open = false;
        fetched = true;
    }
}
