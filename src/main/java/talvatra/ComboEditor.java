/*
 * Pairs a label with an editable SWT combo and passes each text change to the registered
 * listeners. Changes made inside setItems are not passed on, because the settingItems flag is set
 * around the replacement. Callers add listeners, then fill the items and text and read them back
 * through the accessors.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled editable combo box: free text with a list of suggestions.
 */
public class ComboEditor implements Editor {
    private final Label label;
    private final Combo combo;
    private final List<EditorListener> listeners = new ArrayList<>();
    /**
     * True only while setItems runs; the Modify listener checks it so that replacing the items and
     * the text sends no editorChanged.
     */
    private boolean settingItems;

    public ComboEditor(@NotNull String label, @NotNull Composite parent) {
        this.label = new Label(parent, SWT.NONE);
        this.label.setText(LabelFormat.format(Internationalization.translate(label, WidgetType.label, null)));
        combo = WidgetFactory.createComboBox(parent);
        combo.addListener(SWT.Modify, e -> {
            if (!settingItems) {
                // Iterates a copy, so a listener that adds another listener during notification
                // does not disturb the loop; setText called outside setItems does notify.
                List.copyOf(listeners).forEach(l -> l.editorChanged(this));
            }
        });
    }

    /** Replaces the suggestions and sets the text; neither counts as an edit. */
    public void setItems(@NotNull List items, @Nullable String text) {
        final Point selection = combo.getSelection();
        settingItems = true;
        combo.setItems((String[]) items.stream().map(String::valueOf).toArray(String[]::new));
        setText(text);
        // Puts back the text selection range saved before the items and text were replaced, while
        // notifications are still muted.
        combo.setSelection(selection);
        settingItems = false;
    }

    @NotNull
    public List getItems() {
        return new ArrayList<>(Arrays.asList(combo.getItems()));
    }

    @NotNull
    public String getText() {
        return combo.getText();
    }

    /** The trimmed text, null when empty. */
    @Nullable
    public String getTextOrNull() {
        final String text = combo.getText().trim();
        // Whitespace-only text such as "  " counts as empty and gives null.
        return text.isEmpty() ? null : text;
    }

    public void setText(@Nullable String text) {
        combo.setText(text != null ? text : "");
    }

    public void requestFocus() {
        combo.setFocus();
    }

    @Override
    public void addChangeListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    @NotNull
    public Label getLabelControl() {
        return label;
    }

    @Override
    @NotNull
    public Control getControl() {
        return combo;
    }
}
