package talvatra;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Collects properties by name for a {@link PropertyMap}; a later property replaces one of the same name.
 */
public final class PropertyMapBuilder {
    private final Map<String, SvnProperty> properties = new HashMap<>();

    public void put(@NotNull SvnProperty property) {
        properties.put(property.getName(), property);
    }

    @NotNull
    public PropertyMap build() {
        return new PropertyMap(properties);
    }
}
