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

    /** Adds a part that takes all the room left, in both directions. */
    @NotNull
    public LayoutGroup addFill(@NotNull Object part) {
        add(part);
        final Control[] children = composite.getChildren();
        children[children.length - 1].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return this;
    }

    /** A small gap between the parts before and after. */
    @NotNull
    public LayoutGroup addGap() {
        return addSpacer(4);
    }

    /** A wider gap, separating groups of parts. */
    @NotNull
    public LayoutGroup addSpace() {
        return addSpacer(12);
    }

    private LayoutGroup addSpacer(int size) {
        final GridData data = new GridData(SWT.LEFT, SWT.TOP, false, false);
        data.widthHint = data.heightHint = size;
        new org.eclipse.swt.widgets.Label(composite, SWT.NONE).setLayoutData(data);
        if (horizontal) {
            layout.numColumns++;
        }
        return this;
    }

    /** The finished group, to be added to an outer one. */
    @NotNull
    public LayoutGroup end() {
        return this;
    }
}
