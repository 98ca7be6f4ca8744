package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A wizard page's place in the dialog: the composite its control is built in.
 */
public final class PageNode {
    private final Composite parent;

    public PageNode(@NotNull Composite parent) {
        this.parent = parent;
    }

    @NotNull
    public Composite getParent() {
        return parent;
    }
}
