/*
 * Both factory methods build a TargetDirectoryDialog from the move flag, selection, items, working
 * copy and client, and differ only in how the item list is typed.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the Copy/Move dialog for several items: selected entries or model nodes.
 */
public final class ListDialogFactory {
    private ListDialogFactory() {
    }

    @NotNull
    static AbstractMergeDialog createForEntries(boolean move, @NotNull WorkingCopySelection selection, @NotNull List<Item> entries, Options options,
                                                @NotNull WorkingCopy workingCopy, @NotNull ClientContext client) {
        return new TargetDirectoryDialog(move, selection, entries, workingCopy, client);
    }

    @NotNull
    static AbstractMergeDialog createList(boolean move, @NotNull WorkingCopySelection selection, @NotNull List nodes, Options options,
                                          @NotNull WorkingCopy workingCopy, @NotNull ClientContext client) {
        // The raw nodes list is treated as List<Item> by an unchecked cast, so its elements must
        // be Items; the cast itself checks nothing.
        return new TargetDirectoryDialog(move, selection, (List<Item>) nodes, workingCopy, client);
    }
}
