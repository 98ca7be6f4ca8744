package talvatra;

/**
 * Two values handed back together: a pair (first, second) or a named content (name, content).
 */
public final class DetectionResult {
    public final Object first;
    public final Object second;
    public final byte[] content;
    public final String name;

    public DetectionResult(Object first, Object second) {
        this.first = first;
        this.second = second;
        this.content = null;
        this.name = null;
    }

    public DetectionResult(byte[] content, String name) {
        this.first = name;
        this.second = content;
        this.content = content;
        this.name = name;
    }
}
