package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The answer to "compare two files against each other?": yes compares the two items with each
 * other, no each with its previous version.
 */
final class CompareChoiceListener implements ChoicePrompt.Listener {
    private final CompareSelectionAction action;
    private final List items;
    private final FileSelection selection;
    private final SelectionInfo selectionInfo;

    CompareChoiceListener(@NotNull CompareSelectionAction action, @NotNull List items, @NotNull FileSelection selection, @NotNull SelectionInfo selectionInfo) {
        this.action = action;
        this.items = items;
        this.selection = selection;
        this.selectionInfo = selectionInfo;
    }

    @Override
    public void onChoice(boolean yes) {
        if (yes) {
            action.compareFiles(items, selection, selectionInfo);
        } else {
            action.compareMultiple(items, selection);
        }
    }
}
