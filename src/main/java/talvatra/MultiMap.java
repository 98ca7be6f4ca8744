package talvatra;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * A map from each key to a set of values.
 */
public final class MultiMap<K, V> {
    private final Map<K, Set<V>> map;
    private final Supplier<? extends Set<V>> valueSets;

    private MultiMap(Map<K, Set<V>> map, Supplier<? extends Set<V>> valueSets) {
        this.map = map;
        this.valueSets = valueSets;
    }

    public static <K, V> @NotNull MultiMap<K, V> create() {
        return new MultiMap<>(new LinkedHashMap<>(), LinkedHashSet::new);
    }

    /** A copy with keys in keyOrder and each value set made by valueSets. */
    public static <K, V> @NotNull MultiMap<K, V> copy(@NotNull MultiMap<K, V> source, @NotNull Comparator<? super K> keyOrder,
                                                     @NotNull Supplier<? extends Set<V>> valueSets) {
        final MultiMap<K, V> result = new MultiMap<>(new TreeMap<>(keyOrder), valueSets);
        source.map.forEach(result::put);
        return result;
    }

    /** Adds value under key; false if it was there already. */
    public boolean put(K key, V value) {
        return map.computeIfAbsent(key, k -> valueSets.get()).add(value);
    }

    /** Adds all values under key; false if none was new. */
    public boolean put(K key, @NotNull Collection<? extends V> values) {
        return map.computeIfAbsent(key, k -> valueSets.get()).addAll(values);
    }

    /** The values under key, empty if none; read-only. */
    public @NotNull Set<V> get(K key) {
        final Set<V> values = map.get(key);
        return values != null ? Collections.unmodifiableSet(values) : Collections.emptySet();
    }

    public @NotNull Set<K> keySet() {
        return map.keySet();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
