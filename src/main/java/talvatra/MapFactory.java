package talvatra;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the maps used as registries: insertion-ordered, so iteration follows creation order.
 */
public final class MapFactory {
    private MapFactory() {
    }

    public static <K, V> Map<K, V> create() {
        return new LinkedHashMap<>();
    }
}
