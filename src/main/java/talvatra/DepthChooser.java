/*
 * Builds a labelled read-only combo whose entries line up by position with the Depth constants, so
 * the selected index converts straight to a Depth and back. A user's choice writes the preference,
 * then notifies the runnables and then the editor listeners. A programmatic setDepth notifies only
 * the runnables and leaves the preference alone. createControl must run before any method that
 * touches the combo.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * A "Depth" choice (empty, files, immediates, infinity) that starts from and remembers the preference.
 */
public final class DepthChooser implements Editor {
    /**
     * Must keep the same count and order as Depth's constants, since index i is shown for
     * Depth.values()[i].
     */
    private static final String[] LABELS = {"Only this item", "Files", "Immediate children", "Fully recursive"};
    private final DepthPreferences preferences;
    private final List<Runnable> depthListeners = new ArrayList<>();
    private final List<EditorListener> listeners = new ArrayList<>();
    private Combo combo;

    public DepthChooser(@NotNull DepthPreferences preferences) {
        this.preferences = preferences;
    }

    @NotNull
    public Control createControl(@NotNull WidthHint hint, @NotNull Composite parent) {
        final Composite panel = Composites.create(parent);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = layout.marginHeight = 0;
        panel.setLayout(layout);
        final Label label = WidgetFactory.createTextLabel(LabelFormat.format("Depth"), panel);
        // The hint only grows, so after several controls are built with one hint it holds the
        // widest label among them.
        hint.width = Math.max(hint.width, label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        combo = WidgetFactory.createReadOnlyComboBox(panel);
        for (String text : LABELS) {
            combo.add(Internationalization.translate(text, WidgetType.label, null));
        }
        combo.select(preferences.getDepth().ordinal());
        combo.addListener(SWT.Selection, e -> {
            preferences.setDepth(getDepth());
            depthListeners.forEach(Runnable::run);
            // Iterates over a copy, so a listener that registers another listener during the
            // callback does not disturb the loop.
            List.copyOf(listeners).forEach(l -> l.editorChanged(this));
        });
        return panel;
    }

    @NotNull
    public Depth getDepth() {
        // With nothing selected the index is -1; clamping it to 0 yields EMPTY instead of an
        // out-of-range index.
        return Depth.values()[Math.max(0, combo.getSelectionIndex())];
    }

    public void setDepth(@NotNull Depth depth) {
        combo.select(depth.ordinal());
        depthListeners.forEach(Runnable::run);
    }

    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
    }

    public void addDepthListener(@NotNull Runnable listener) {
        depthListeners.add(listener);
    }

    @Override
    public void addChangeListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    @Override
    @NotNull
    public Control getControl() {
        // Returns the combo itself, not the panel that createControl returned.
        return combo;
    }
}
