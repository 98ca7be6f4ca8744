package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out controls, editors and nested groups in one row or one column of a composite, in the
 * order they are added; each part fills its cell's width.
 */
public abstract class LayoutGroup {
    private final Composite composite;
    private final GridLayout layout;
    private final boolean horizontal;

    protected LayoutGroup(@NotNull Composite composite, boolean horizontal) {
        this.composite = composite;
        this.horizontal = horizontal;
        layout = new GridLayout(horizontal ? 0 : 1, false);
        layout.marginWidth = layout.marginHeight = 0;
        composite.setLayout(layout);
    }

    /** Adds a {@link Control}, an {@link Editor} or a nested group; parts made in another composite are moved here. */
    @NotNull
    public LayoutGroup add(@NotNull Object part) {
        final Control control = part instanceof LayoutGroup group ? group.composite : part instanceof Editor editor ? editor.getControl() : (Control) part;
        if (control.getParent() != composite) {
            control.setParent(composite);
        }
        control.moveBelow(null);
        control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (horizontal) {
            layout.numColumns++;
        }
        return this;
    }
}
