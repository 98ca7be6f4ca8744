package talvatra;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Nullable;

/**
 * Mutable holder of one value, visible to all threads; SwtDisplay keeps its display in it.
 */
public final class DisplayHolder {
    @Nullable
    private volatile Object value;

    @Nullable
    public Object get() {
        return value;
    }

    public void set(@Nullable Object value) {
        this.value = value;
    }

    @Nullable
    public Display getDisplay() {
        return (Display) value;
    }

    public void setDisplay(@Nullable Display display) {
        set(display);
    }
}
