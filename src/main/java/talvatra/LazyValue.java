package talvatra;

import java.util.function.Supplier;

/**
 * A value made on first use; close closes it if it was made and can be closed.
 */
public final class LazyValue<T> implements AutoCloseable {
    private final Supplier<T> supplier;
    private T value;
    private boolean made;

    public LazyValue(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public synchronized T get() {
        if (!made) {
            value = supplier.get();
            made = true;
        }
        return value;
    }

    @Override
    public synchronized void close() {
        if (made && value instanceof AutoCloseable closeable) {
            try {
                closeable.close();
            } catch (Exception e) {
                LoggerFactory.getLogger("talvatra.transaction.refresh").error("Could not close " + value, e);
            }
        }
        made = false;
        value = null;
    }
}
