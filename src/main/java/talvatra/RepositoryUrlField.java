/*
 * Wraps a ComboEditor in its own two-column composite so that a dialog can place it as one
 * control. The text is read back as a strictly parsed RepositoryUrl, and InputValue supplies both
 * the text and the suggestion list.
 */
package talvatra;

import org.apache.subversion.javahl.SubversionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled combo for a repository URL, with suggestions.
 */
public class RepositoryUrlField {
    private final Composite composite;
    private final ComboEditor editor;

    public RepositoryUrlField(@NotNull String label, @NotNull Composite parent, boolean marginLayout) {
        composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        // Without margins the field lines up flush with the other controls of the parent layout.
        if (!marginLayout) {
            layout.marginWidth = layout.marginHeight = 0;
        }
        composite.setLayout(layout);
        editor = new ComboEditor(label, composite);
        // The combo fills its cell horizontally and takes the extra width.
        editor.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    /** The entered URL; fails when the text is not an absolute URL. */
    @NotNull
    public RepositoryUrl getUrl() throws SubversionException {
        // Text that is not an absolute URL with a scheme throws SubversionException, which the
        // caller must handle.
        return RepositoryUrl.parseStrict(editor.getText());
    }

    public void setUrl(@Nullable RepositoryUrl url) {
        editor.setText(url != null ? url.toUrlString() : null);
    }

    /** Shows the value's text and suggestions. */
    public void setValue(@NotNull InputValue value) {
        editor.setItems(value.items(), value.text());
    }

    @NotNull
    public Editor getInputEditor() {
        return editor;
    }

    @NotNull
    public Control getControl() {
        return composite;
    }
}
