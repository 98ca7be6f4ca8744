package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * No output step: the commit options come from the preferences as they are.
 */
public class DefaultSelectionStrategy implements SelectionStrategy {
    @Override
    @Nullable
    public CommitStep getOutputStep() {
        return null;
    }

    @Override
    public void restoreOptions(@NotNull CommitOptions options) {
    }

    @Override
    public void saveOptions(@NotNull CommitOptions options) {
    }
}
