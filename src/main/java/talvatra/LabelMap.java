/*
 * Maps each LabelKey to the row, line and line count of its label on one shown side.
 */
package talvatra;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The labels of one shown side, for the given keys.
 */
public final class LabelMap {
    public final List<?> keys;
    private final Map<LabelKey, LabelEntry> entries = new HashMap<>();

    public LabelMap(List<?> keys) {
        this.keys = keys;
    }

    /**
     * Returns null for a key never put.
     */
    public LabelEntry get(LabelKey key) {
        return entries.get(key);
    }

    /**
     * A repeated key replaces its earlier entry.
     */
    public void put(LabelKey key, int row, int line, int count) {
        entries.put(key, new LabelEntry(row, line, count));
    }
}
