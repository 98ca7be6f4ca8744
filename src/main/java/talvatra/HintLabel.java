/*
 * Builds a wrapping label for hint text: the text is translated as a label before it is shown, and
 * the given color becomes its foreground.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * A small hint text shown beside or below an input field.
 */
public final class HintLabel {
    private HintLabel() {
    }

    @NotNull
    public static Label create(@NotNull String text, @NotNull Color color, @NotNull Composite parent) {
        final Label label = new Label(parent, SWT.WRAP);
        // The label widget type with no further argument is passed, so hints are translated as
        // plain label text.
        label.setText(Internationalization.translate(text, WidgetType.label, null));
        label.setForeground(color);
        return label;
    }
}
