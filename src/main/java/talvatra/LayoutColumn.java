package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Parts one below the other.
 */
public final class LayoutColumn extends LayoutGroup {
    private LayoutColumn(@NotNull Composite composite) {
        super(composite, false);
    }

    /** A column laid out in the composite itself. */
    @NotNull
    public static LayoutColumn create(@NotNull Composite composite) {
        return new LayoutColumn(composite);
    }

    /** A column in a new composite inside the given one, to be added to an outer group. */
    @NotNull
    public static LayoutColumn createNested(@NotNull Composite parent) {
        return new LayoutColumn(new Composite(parent, SWT.NONE));
    }
}
