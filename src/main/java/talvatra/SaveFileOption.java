package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One file of the save prompt: its path, whether it was deleted or does not exist yet, and the
 * edited text to save; selected (to be saved) until the user unchecks it.
 */
public final class SaveFileOption implements EditorModel {
    private final String path;
    private final boolean deleted;
    private final boolean exists;
    private final String edited;
    private boolean selected = true;

    public SaveFileOption(@NotNull String path, boolean deleted, boolean exists, @Nullable String edited) {
        this.path = path;
        this.deleted = deleted;
        this.exists = exists;
        this.edited = edited;
    }

    /** The row for this file; each toggle is told to the listener. */
    @NotNull
    public FileChoiceControl createControl(@NotNull EditorChangeListener listener, @NotNull Composite parent) {
        final String note = deleted ? " (deleted)" : exists ? "" : " (new file)";
        return new FileChoiceControl(parent, path + note, selected, checked -> {
            selected = checked;
            listener.editorChanged(this);
        });
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    /** The text to save, null to delete the file. */
    @Nullable
    public String getEdited() {
        return edited;
    }
}
