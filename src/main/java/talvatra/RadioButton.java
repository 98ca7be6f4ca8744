package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A radio button of a {@link RadioGroup} as an editor; listeners hear when it is selected or cleared.
 */
public class RadioButton implements Editor {
    private final Button button;
    private final RadioGroup group;
    private final List<EditorListener> listeners = new ArrayList<>();

    public RadioButton(@NotNull String label, @NotNull RadioGroup group, @NotNull Composite parent) {
        this.group = group;
        button = WidgetFactory.createRadioButton(label, group, parent);
        button.addListener(SWT.Selection, e -> fireChanged());
    }

    /** Selects this button and clears the others of its group. */
    public void select() {
        group.select(button);
        fireChanged();
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    public void setVisible(boolean visible) {
        button.setVisible(visible);
    }

    @Override
    public void addChangeListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    @Override
    @NotNull
    public Control getControl() {
        return button;
    }

    private void fireChanged() {
        List.copyOf(listeners).forEach(l -> l.editorChanged(this));
    }
}
