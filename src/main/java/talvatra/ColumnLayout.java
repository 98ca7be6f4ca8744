/*
 * Sets a composite up as a one-column GridLayout with no margins and places each added control in
 * it with GridData. Gaps are not widgets: addGap adds to a pending indent that the next placed
 * control takes as its vertical indent, so a gap call must come before the control it should push
 * down.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Stacks controls from top to bottom: filling ones take the spare height, gaps add space above
 * the next control.
 */
public final class ColumnLayout {
    private static final int GAP = 8;
    /**
     * Pending space in pixels for the next control; two addGap calls give 16.
     */
    private int indent;

    private ColumnLayout(@NotNull Composite composite) {
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = layout.marginHeight = 0;
        composite.setLayout(layout);
    }

    @NotNull
    public static ColumnLayout create(@NotNull Composite composite) {
        return new ColumnLayout(composite);
    }

    public void addFilling(@NotNull Control control) {
        place(control, new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    public void addGap() {
        indent += GAP;
    }

    public void add(@NotNull Control control, @NotNull Alignment alignment) {
        // Places the control at the start, vertically centred, taking neither spare width nor
        // spare height.
        place(control, new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    }

    private void place(Control control, GridData data) {
        data.verticalIndent = indent;
        // Reset so the gap applies only to this control.
        indent = 0;
        control.setLayoutData(data);
    }
}
