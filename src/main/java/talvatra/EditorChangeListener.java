package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the user changed a choice.
 */
@FunctionalInterface
public interface EditorChangeListener {
    void editorChanged(@NotNull EditorModel source);
}
