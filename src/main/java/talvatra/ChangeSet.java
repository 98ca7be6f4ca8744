package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a refresh acts on: the users' node selections and the working copies they lie in, with the
 * SVN environment it uses, closed on release.
 */
public final class ChangeSet {
    private final List<NodeSelection> selections;
    private final WorkingCopyList workingCopies;
    private final AutoCloseable environment;

    public ChangeSet(@NotNull List<NodeSelection> selections, @Nullable WorkingCopyList workingCopies, @NotNull AutoCloseable environment) {
        this.selections = List.copyOf(selections);
        this.workingCopies = workingCopies;
        this.environment = environment;
    }

    public @NotNull List<NodeSelection> getSelections() {
        return selections;
    }

    public @Nullable WorkingCopyList getWorkingCopies() {
        return workingCopies;
    }

    public void release() {
        try {
            environment.close();
        } catch (Exception e) {
            RefreshAction.LOG.warn("cannot close the SVN environment", e);
        }
    }
}
