package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Parts side by side.
 */
public final class LayoutRow extends LayoutGroup {
    private LayoutRow(@NotNull Composite composite) {
        super(composite, true);
    }

    /** A row laid out in the composite itself. */
    @NotNull
    public static LayoutRow create(@NotNull Composite composite) {
        return new LayoutRow(composite);
    }

    /** A row in a new composite inside the given one, to be added to an outer group. */
    @NotNull
    public static LayoutRow createNested(@NotNull Composite parent) {
        return new LayoutRow(new Composite(parent, SWT.NONE));
    }
}
