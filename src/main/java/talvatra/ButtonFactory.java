package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Builds push buttons for actions: the button shows the action's label and state and performs it.
 */
public final class ButtonFactory {
    private ButtonFactory() {
    }

    @NotNull
    public static Button createButton(@NotNull ColumnFactoryBase action, @NotNull Composite parent) {
        final Button button = new Button(parent, SWT.PUSH);
        SwtDisplay.getDisposeHook().apply(button);
        button.addListener(SWT.Selection, e -> action.perform());
        action.attach(button);
        return button;
    }
}
