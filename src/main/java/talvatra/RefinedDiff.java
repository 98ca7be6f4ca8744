package talvatra;

import java.util.List;

/**
 * The changed runs of a text compare, ordered and merged, with the conflict markers found.
 */
public record RefinedDiff(List<Hunk> changes, ConflictMarkers conflictMarkers) {
    public List<Hunk> getChanges() {
        return changes;
    }

    public ConflictMarkers getConflictMarkers() {
        return conflictMarkers;
    }
}
