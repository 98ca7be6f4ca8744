/*
 * Immutable holder of a resource's path, URL, label and three flags, exposed through getters.
 */
package talvatra;

public class ResourceInfo {
    private final String path;
    private final String label;
    private final boolean fresh;
    private final boolean readonly;
    private final boolean forced;
    private final String url;

    /**
     * Arguments come in the order path, url, fresh, forced, readonly, label, which differs from
     * the field order. Swapping the two middle booleans still compiles.
     */
    public ResourceInfo(
            String path,
            String url,
            boolean fresh,
            boolean forced,
            boolean readonly,
            String label
    ) {
        this.path = path;
        this.url = url;
        this.fresh = fresh;
        this.forced = forced;
        this.readonly = readonly;
        this.label = label;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFresh() {
        return fresh;
    }

    public boolean isForced() {
        return forced;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public String getLabel() {
        return label;
    }
}
