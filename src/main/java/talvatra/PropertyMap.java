package talvatra;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * The properties of an item by name (unchangeable; made with {@link PropertyMapBuilder}).
 */
public final class PropertyMap {
    public static final PropertyMap EMPTY = new PropertyMap(Map.of());

    private final Map<String, SvnProperty> properties;

    PropertyMap(@NotNull Map<String, SvnProperty> properties) {
        this.properties = Collections.unmodifiableMap(new TreeMap<>(properties));
    }

    /** Puts every property of from into to. */
    public static void copyInto(@NotNull PropertyMap from, @NotNull PropertyMapBuilder to) {
        from.properties.values().forEach(to::put);
    }

    @NotNull
    public Map<String, SvnProperty> asMap() {
        return properties;
    }

    @Override
    public String toString() {
        return properties.values().toString();
    }
}
