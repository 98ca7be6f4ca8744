package talvatra;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The changed-path entries of a revision by their repository path; also finds the path of an entry.
 */
public final class EntryIndex extends LinkedHashMap<RepoPath, NodeEntry> {
    public RepoPath keyOf(NodeEntry entry) {
        for (Map.Entry<RepoPath, NodeEntry> e : entrySet()) {
            if (e.getValue() == entry) {
                return e.getKey();
            }
        }
        return null;
    }
}
