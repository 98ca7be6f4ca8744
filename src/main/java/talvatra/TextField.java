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

    /** A field labelled "Target" with the given SWT style (read-only with SWT.READ_ONLY). */
    @NotNull
    public static TextField create(int style, @NotNull Composite parent) {
        final TextField field = new TextField("Target", parent);
        field.getTextControl().setEditable((style & org.eclipse.swt.SWT.READ_ONLY) == 0);
        return field;
    }
}
