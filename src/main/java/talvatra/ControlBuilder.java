package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the control that shows an icon: a themed label with the badge's image.
 */
public final class ControlBuilder {
    private final Badge badge;
    private final Composite parent;

    public ControlBuilder(@NotNull Badge badge, @NotNull Composite parent) {
        this.badge = badge;
        this.parent = parent;
    }

    @NotNull
    public Control create() {
        final Label label = new Label(parent, SWT.NONE);
        SwtDisplay.getDisposeHook().apply(label);
        label.setImage(badge.getImage());
        return label;
    }
}
