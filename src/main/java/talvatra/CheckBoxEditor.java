/*
 * Wraps a WidgetFactory check box as an Editor: selection and enabled state go straight to the
 * button, and each SWT selection event is forwarded to the registered editor listeners with this
 * editor as the source.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A check box as an editor.
 */
public class CheckBoxEditor implements Editor {
    private final Button button;
    private final List<EditorListener> listeners = new ArrayList<>();

    public CheckBoxEditor(@NotNull String label, @NotNull Composite parent) {
        button = WidgetFactory.createCheckBox(label, parent);
        // Iterates over a snapshot of the listeners, so a listener that adds another while being
        // notified causes no ConcurrentModificationException; the new one hears only later clicks.
        button.addListener(SWT.Selection, e -> List.copyOf(listeners).forEach(l -> l.editorChanged(this)));
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    public void setSelected(boolean selected) {
        button.setSelection(selected);
    }

    @Override
    @NotNull
    public Control getControl() {
        return button;
    }

    @Override
    public void addChangeListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }
}
