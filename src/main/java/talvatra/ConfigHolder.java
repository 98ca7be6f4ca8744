package talvatra;

/**
 * A mutable holder of one value, for results handed out of a method.
 */
public final class ConfigHolder {
    private Object value;

    public void set(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
