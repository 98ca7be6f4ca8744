package talvatra;

import java.util.HashMap;
import java.util.Map;

/**
 * A one-to-one map that also finds the key of a value.
 */
public final class TwoWayMap {
    private final Map<Object, Object> values = new HashMap<>();
    private final Map<Object, Object> keys = new HashMap<>();

    public void put(Object key, Object value) {
        keys.remove(values.put(key, value));
        keys.put(value, key);
    }

    public Object get(Object key) {
        return values.get(key);
    }

    public Object getKey(Object value) {
        return keys.get(value);
    }
}
