package talvatra;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Called by a commit command just before it commits the change sets.
 */
@FunctionalInterface
public interface CommitCallback {
    void beforeCommit(@NotNull Set changeSets, @NotNull CommitPreferences preferences, @NotNull ProgressSink sink);
}
