package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;

/**
 * Radio buttons that exclude each other even where the parent does not group them
 * (SWT.NO_RADIO_GROUP): selecting one clears the others.
 */
public final class RadioGroup {
    private final List<Button> buttons = new ArrayList<>();

    public void add(Button button) {
        buttons.add(button);
        button.addListener(SWT.Selection, e -> {
            if (!button.getSelection()) return;
            for (Button other : buttons) {
                if (other != button && !other.isDisposed()) {
                    other.setSelection(false);
                }
            }
        });
        button.addListener(SWT.Dispose, e -> buttons.remove(button));
    }

    /** Selects the button and clears the others, as a click on it would. */
    public void select(Button button) {
        for (Button other : buttons) {
            other.setSelection(other == button);
        }
    }
}
