/*
 * Static factory that creates a labelled single-line TextEditor in the given parent; the class
 * itself cannot be instantiated.
 */
package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Makes text editors.
 */
public final class TextEditors {
    private TextEditors() {
    }

    @NotNull
    public static TextEditor create(@NotNull String label, @NotNull Composite parent) {
        return new TextEditor(label, parent);
    }
}
