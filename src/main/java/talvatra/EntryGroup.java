package talvatra;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The path entries of a refresh that belong to one working copy (its target).
 */
public final class EntryGroup {
    public final SvnTarget target;
    public final Collection<PathSetEntry> entries;

    public EntryGroup(@NotNull SvnTarget target, @NotNull Collection<PathSetEntry> entries) {
        this.target = target;
        this.entries = entries;
    }

    /** One group per key of grouped, in its key order. */
    public static @NotNull List<EntryGroup> listOf(@NotNull MultiMap<SvnTarget, PathSetEntry> grouped) {
        final List<EntryGroup> result = new ArrayList<>();
        for (SvnTarget target : grouped.keySet()) {
            result.add(new EntryGroup(target, grouped.get(target)));
        }
        return result;
    }
}
