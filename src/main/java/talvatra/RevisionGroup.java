package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A named group of transaction entries (newest first) and of child groups.
 */
public final class RevisionGroup {
    private final String name;
    private final List<TransactionEntry> entries;
    private final List<RevisionGroup> children = new ArrayList<>();

    public RevisionGroup(@NotNull String name, @NotNull List<TransactionEntry> entries) {
        this.name = name;
        this.entries = entries;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public List<TransactionEntry> getEntries() {
        return entries;
    }

    @NotNull
    public List<RevisionGroup> getChildren() {
        return children;
    }

    /** The entries of this group and of all child groups. */
    public long getRevisionCount() {
        long count = entries.size();
        for (RevisionGroup child : children) {
            count += child.getRevisionCount();
        }
        return count;
    }

    /** The highest revision among the group's own entries, -1 for none. */
    public Long getRevision() {
        long revision = -1;
        for (TransactionEntry entry : entries) {
            revision = Math.max(revision, entry.getRevision());
        }
        return revision;
    }
}
