package talvatra;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editors of a dialog or page with their checkers, checked in the order they were registered.
 */
public final class EditorChecking {
    private final Map<Editor, EditorChecker> checkers = new LinkedHashMap<>();

    public void registerCheckingEditor(@NotNull Editor editor, @NotNull EditorChecker checker) {
        checkers.put(editor, checker);
    }

    /** Null when every editor passes, else the message of the first failure ("" when it has none). */
    @Nullable
    public String check() {
        for (Map.Entry<Editor, EditorChecker> entry : checkers.entrySet()) {
            try {
                entry.getValue().checkEditor(entry.getKey());
            } catch (EditorCheckException e) {
                return e.getMessage() != null ? e.getMessage() : "";
            }
        }
        return null;
    }
}
