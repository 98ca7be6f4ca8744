/*
 * Creates a plain SWT panel with no style under a parent; no layout is set, so the caller has to
 * set one.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Makes plain panels.
 */
public final class Composites {
    private Composites() {
    }

    @NotNull
    public static Composite create(@NotNull Composite parent) {
        return new Composite(parent, SWT.NONE);
    }
}
