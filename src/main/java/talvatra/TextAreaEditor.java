/*
 * Builds a multi-line SWT text field that fills its grid cell, starting from a preferred size,
 * with an optional label created before it in the same parent. Every Modify event on the field is
 * passed to each registered editor listener.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A multi-line text field with a preferred size, optionally wrapping and with a label above.
 */
public class TextAreaEditor implements Editor {
    private final Text text;
    private final List<EditorListener> listeners = new ArrayList<>();

    public TextAreaEditor(@Nullable String label, boolean wrap, int width, int height, @NotNull Composite parent) {
        if (label != null) {
            WidgetFactory.createTextLabel(LabelFormat.format(label), parent);
        }
        text = WidgetFactory.createText(wrap, false, parent);
        // Width and height are only hints, because the fill alignment and grab flags let the field
        // grow past them when the parent has room.
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = width;
        data.heightHint = height;
        text.setLayoutData(data);
        // The listener list is copied before dispatch, so a listener that registers another during
        // editorChanged does not break the iteration. SWT also fires Modify from setText, so
        // changes made by the program notify listeners too.
        text.addListener(SWT.Modify, e -> List.copyOf(listeners).forEach(l -> l.editorChanged(this)));
    }

    @NotNull
    public String getText() {
        return text.getText();
    }

    /** Null when the text is empty or blank. */
    @Nullable
    public String getTextOrNull() {
        // Text made only of whitespace, such as two spaces and a newline, gives null here, while
        // getText returns it unchanged.
        return text.getText().isBlank() ? null : text.getText();
    }

    public void setText(@Nullable String value) {
        // Null is stored as the empty string, so setText(null) followed by getTextOrNull gives
        // null again.
        text.setText(value != null ? value : "");
    }

    /**
     * Only the field is shown or hidden here, and setEnabled likewise touches only the field,
     * because the label is a separate sibling in the parent.
     */
    public void setVisible(boolean visible) {
        text.setVisible(visible);
    }

    public void setEnabled(boolean enabled) {
        text.setEnabled(enabled);
    }

    @Override
    @NotNull
    public Control getControl() {
        return text;
    }

    @Override
    public void addChangeListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }
}
