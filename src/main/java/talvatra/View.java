package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One view of a {@link BaseViewPanel}: its control, its state as a string (kept between runs) and
 * a refresh of its content.
 */
public abstract class View {
    private Control control;

    @NotNull
    protected abstract Control createControl(@NotNull Composite parent);

    /** The view's state, e.g. its layout; null when there is nothing to keep. */
    @Nullable
    public abstract String getState();

    /** Applies a state given by getState earlier; null restores the defaults. */
    public abstract void setState(@Nullable String state);

    /** Reads the content again. */
    public abstract void refresh();

    @NotNull
    public final Control create(@NotNull Composite parent) {
        if (control == null) {
            control = createControl(parent);
        }
        return control;
    }

    @Nullable
    public final Control getControl() {
        return control;
    }
}
