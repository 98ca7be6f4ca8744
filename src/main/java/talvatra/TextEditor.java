/*
 * Builds a single-line bordered SWT text field next to a translated label ending in a colon, both
 * inside a borderless two-column composite that callers place as the control. Modify events on the
 * field, including those caused by setText, are forwarded to every registered editor listener.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * A labelled single-line text field.
 */
public class TextEditor implements Editor {
    private final Composite composite;
    private final Text text;
    private final List<EditorListener> listeners = new ArrayList<>();

    public TextEditor(@NotNull String label, @NotNull Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        // Two columns put the label and the field on one row, and zero margins keep the
        // composite's edges in line with neighbouring widgets.
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = layout.marginHeight = 0;
        composite.setLayout(layout);
        // The colon is appended after translation, so it is never part of the text passed to
        // translate.
        new Label(composite, SWT.NONE).setText(Internationalization.translate(label, WidgetType.label, null) + ":");
        text = new Text(composite, SWT.SINGLE | SWT.BORDER);
        // Only the field grabs horizontal space, so the label keeps its natural width and the
        // field takes the rest.
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The list is copied before dispatch, so listeners may register others while being
        // notified.
        text.addListener(SWT.Modify, e -> List.copyOf(listeners).forEach(l -> l.editorChanged(this)));
    }

    @NotNull
    public String getText() {
        return text.getText();
    }

    public void setText(@NotNull String value) {
        text.setText(value);
    }

    @NotNull
    public Text getTextControl() {
        // The inner field is exposed because getControl returns the surrounding composite.
        // TextField.create uses this to set the field's editable state.
        return text;
    }

    @Override
    @NotNull
    public Control getControl() {
        return composite;
    }

    @Override
    public void addChangeListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }
}
