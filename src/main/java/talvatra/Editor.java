package talvatra;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * An input field of a dialog or wizard page: its control, and listeners told when its value changes.
 */
public interface Editor {
    @NotNull
    Control getControl();

    void addChangeListener(@NotNull EditorListener listener);
}
