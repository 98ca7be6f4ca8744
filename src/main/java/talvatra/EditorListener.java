package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the value of an {@link Editor} changes.
 */
public interface EditorListener {
    void editorChanged(@NotNull Editor editor);
}
