package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Resource;

/**
 * SWT resources (images, colours) shared for the whole run; released when the display goes away.
 */
public final class ResourceRegistry {
    private static final List<Resource> resources = new ArrayList<>();

    private ResourceRegistry() {
    }

    public static synchronized <T extends Resource> T register(T resource) {
        resources.add(resource);
        return resource;
    }

    /** Disposes every registered resource; a second call finds the list empty. */
    public static synchronized void releaseAll() {
        for (Resource resource : resources) {
            if (!resource.isDisposed()) {
                resource.dispose();
            }
        }
        resources.clear();
    }
}
