package talvatra;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * Runnable that runs a supplier (on the SWT thread) and keeps its result for the waiting caller.
 */
public final class SyncResult implements Runnable {
    private final Supplier<?> supplier;
    @Nullable
    private volatile Object result;

    public SyncResult(Supplier<?> supplier) {
        this.supplier = supplier;
    }

    @Override
    public void run() {
        result = supplier.get();
    }

    /** Null while the supplier has not run. */
    @Nullable
    public Object getResult() {
        return result;
    }
}
