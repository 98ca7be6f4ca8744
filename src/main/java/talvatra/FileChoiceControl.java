/*
 * Wraps a check box that reports every toggle with its new state. The action group is set later
 * through setActionGroup. Until then, Return on the box does nothing. Afterwards it fires
 * Selection on the group's first button, but only if that button is enabled.
 */
package talvatra;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A check box choosing one file of a save prompt; Return on it presses the first button of the
 * action group.
 */
public final class FileChoiceControl extends Composite {
    private final Button check;
    private ButtonBar actionGroup;

    FileChoiceControl(@NotNull Composite parent, @NotNull String label, boolean selected, @NotNull Consumer<Boolean> onToggle) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        check = new Button(this, SWT.CHECK);
        check.setText(label);
        check.setSelection(selected);
        check.addListener(SWT.Selection, e -> onToggle.accept(check.getSelection()));
        // The button's listeners receive a new, empty Event.
        check.addListener(SWT.DefaultSelection, e -> {
            if (actionGroup != null && !actionGroup.getButtons().isEmpty() && actionGroup.getButtons().get(0).isEnabled()) {
                actionGroup.getButtons().get(0).notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
            }
        });
    }

    public void setActionGroup(@NotNull ButtonBar group) {
        this.actionGroup = group;
    }
}
