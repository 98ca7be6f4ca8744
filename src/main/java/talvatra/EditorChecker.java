package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the value of an editor registered with it; throws when the value is not acceptable.
 */
public interface EditorChecker {
    void checkEditor(@NotNull Editor editor) throws EditorCheckException;
}
