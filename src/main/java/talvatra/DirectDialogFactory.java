/*
 * Wraps the single item in a one-element list and builds a TargetDirectoryDialog over it for copy
 * or move, as the move flag says, with the selection, working copy and client.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the Copy/Move dialog for a single item.
 */
public final class DirectDialogFactory {
    private DirectDialogFactory() {
    }

    @NotNull
    static AbstractMergeDialog create(boolean move, @NotNull WorkingCopySelection selection, @NotNull Entry item, Options options,
                                      @NotNull WorkingCopy workingCopy, @NotNull ClientContext client) {
        return new TargetDirectoryDialog(move, selection, List.of(item), workingCopy, client);
    }
}
