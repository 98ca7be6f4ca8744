/*
 * Lays out a text editor and, when browsable, a push button in a two-column grid; the button opens
 * a directory dialog on the owner's shell and writes the chosen directory back into the field.
 * getPath reads the field as a trimmed Path, and change listeners and the returned control go to
 * the editor and the composite so callers can treat the whole chooser as one Editor.
 */
package talvatra;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled field for a local directory, optionally with a button that opens the system's
 * directory dialog.
 */
public final class DirectoryChooser implements Editor {
    private final Composite composite;
    private final TextEditor editor;
    /**
     * Null when the chooser was created without browsing; setButtonBar then adds nothing.
     */
    @Nullable
    private final Button browseButton;

    private DirectoryChooser(@NotNull String label, boolean browsable, @NotNull String description, @NotNull Authentication owner, @NotNull Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = layout.marginHeight = 0;
        composite.setLayout(layout);
        editor = TextEditors.create(label, composite);
        editor.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (browsable) {
            browseButton = new Button(composite, SWT.PUSH);
            browseButton.setText(Internationalization.translate("Browse" + Labels.ELLIPSIS, WidgetType.button, null));
            browseButton.addListener(SWT.Selection, e -> {
                final DirectoryDialog dialog = new DirectoryDialog(owner.getShell());
                dialog.setMessage(description);
                // The dialog starts from the typed directory only when the field is not blank.
                if (!isEmpty()) {
                    dialog.setFilterPath(editor.getText().trim());
                }
                final String chosen = dialog.open();
                // A cancelled dialog returns null and leaves the field as it was.
                if (chosen != null) {
                    setPath(chosen);
                }
            });
        } else {
            browseButton = null;
        }
    }

    @NotNull
    public static DirectoryChooser create(@NotNull String label, boolean browsable, @NotNull String description, @NotNull Authentication owner, @NotNull Composite parent) {
        return new DirectoryChooser(label, browsable, description, owner, parent);
    }

    /** The text field, the editor to check. */
    @NotNull
    public TextEditor getEditor() {
        return editor;
    }

    /** The typed path, or null when the field is empty or holds no valid path. */
    @Nullable
    public Path getPath() {
        try {
            // Surrounding whitespace is ignored, so "  /tmp " becomes /tmp, while a blank field
            // gives null without parsing.
            return isEmpty() ? null : Path.of(editor.getText().trim());
        } catch (java.nio.file.InvalidPathException e) {
            return null;
        }
    }

    public void setPath(@NotNull String path) {
        editor.setText(path);
    }

    public boolean isEmpty() {
        // Whitespace-only text counts as empty.
        return editor.getText().isBlank();
    }

    /** Gives the browse button the width of the bar's other buttons. */
    public void setButtonBar(@NotNull ButtonBar buttonBar) {
        if (browseButton != null) {
            buttonBar.add(browseButton);
        }
    }

    @Override
    @NotNull
    public Control getControl() {
        return composite;
    }

    @Override
    public void addChangeListener(@NotNull EditorListener listener) {
        editor.addChangeListener(listener);
    }
}
