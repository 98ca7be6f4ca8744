package talvatra;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Receives the change sets a commit preparation found: null when it was cancelled, empty when
 * there is nothing to commit; canBeEmpty asks the user to confirm the commit first.
 */
public interface ChangeSetSelectionListener {
    void updateSelection(@Nullable Set selection, boolean canBeEmpty);
}
