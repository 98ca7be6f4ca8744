package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A labelled text field that shows a value set by the program and fits itself to it on refresh.
 */
public class TextField extends TextEditor {
    public TextField(@NotNull String label, @NotNull Composite parent) {
        super(label, parent);
    }

    /** Lays the field out again so that the current text fits. */
    public void refresh() {
        getControl().requestLayout();
    }
}
