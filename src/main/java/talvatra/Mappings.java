package talvatra;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The entries of one .po/.pot file. Entries with a msgctxt are found by that key; entries without
 * one translate their msgid wherever it appears.
 */
public final class Mappings {
    private final Map<String, Translation> byKey = new HashMap<>();
    private final Map<String, String> sourceByKey = new HashMap<>();
    private final Map<String, Translation> byText = new HashMap<>();

    public static Mappings empty() {
        return new Mappings();
    }

    /** Each key must be in normal form and map to a non-empty source text. */
    public static void validate(Mappings mappings) {
        for (Map.Entry<String, String> e : mappings.sourceByKey.entrySet()) {
            if (!Key.of(e.getKey()).value().equals(e.getKey()) || e.getKey().isEmpty() || e.getValue().isEmpty()) {
                throw new IllegalStateException("Invalid mapping for key '" + e.getKey() + "'");
            }
        }
    }

    public static List<String> sortedKeys(Collection<String> keys) {
        final List<String> sorted = new ArrayList<>(keys);
        Collections.sort(sorted);
        return sorted;
    }

    /** Adds an entry; key null for an entry without msgctxt. */
    void add(@Nullable String key, String source, Translation translation) {
        if (key == null) {
            byText.put(source, translation);
        } else {
            byKey.put(key, translation);
            sourceByKey.put(key, source);
        }
    }

    public Collection<String> keys() {
        return Collections.unmodifiableSet(sourceByKey.keySet());
    }

    @Nullable
    public Key find(String key) {
        return sourceByKey.containsKey(key) ? Key.of(key) : null;
    }

    @Nullable
    public Mapping mapping(Key key) {
        return mapping(key.value());
    }

    @Nullable
    public Mapping mapping(String key) {
        final String source = sourceByKey.get(key);
        return source != null ? new Mapping(source) : null;
    }

    /**
     * The entry for the key; else the key-less entry for the master's source text (mapping), or
     * for the text itself when the master does not know the key. Null if none.
     */
    @Nullable
    public Translation translate(String key, @Nullable Mapping mapping, String text) {
        final Translation byKeyTranslation = byKey.get(key);
        if (byKeyTranslation != null) return byKeyTranslation;
        return byText.get(mapping != null ? mapping.value() : text);
    }
}
