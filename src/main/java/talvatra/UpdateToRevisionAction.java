/*
 * Moves the working copy to the revision of a single selected item after a confirmation prompt.
 * canUpdateSelection enables the action only for a non-empty selection, an unlocked working copy,
 * exactly one getItems(false, true, false) entry, a PathRevision target for that entry and a
 * revision other than 0. updateToRevision repeats the item-count and target checks, builds update
 * options for that revision and hands the work to UpdateToRevisionTask through the prompt.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class UpdateToRevisionAction extends FileAction {
    private final Authentication authentication;
    private final WorkingCopyLock workingCopyLock;

    public UpdateToRevisionAction(@NotNull FileSelection selection, @NotNull WorkingCopyLock workingCopyLock,
            @NotNull Authentication authentication) {
        super(selection);
        if (selection == null) {
            throwNullArgumentException(0);
        }
        if (workingCopyLock == null) {
            throwNullArgumentException(1);
        }
        if (authentication == null) {
            throwNullArgumentException(2);
        }
        this.authentication = authentication;
        this.workingCopyLock = workingCopyLock;

        initialize();
    }

    protected boolean canUpdateSelection(@NotNull FileSelection selection) {
        if (selection == null) {
            throwNullArgumentException(3);
        }
        if (selection.isEmpty()) {
            return false;
        }

        // working copy must be unlocked
        if (workingCopyLock.isLocked()) {
            return false;
        }

        List revisionRefs = selection.getItems(false, true, false);
        if (revisionRefs.size() != 1) {
            return false;
        }
        RevisionRef versionedFile = (RevisionRef)revisionRefs.getFirst();

        PathRevision target = selection.getPathRevision(versionedFile);
        // Only revision 0 is excluded by this test; the target is looked up through the selection
        // and must be non-null.
        return target != null && versionedFile.getInfo().getRevision() != 0;
    }

    protected boolean canUpdate(@NotNull FileSelection selection) {
        if (selection == null) {
            throwNullArgumentException(4);
        }
        return canUpdateSelection(selection);
    }

    protected void updateToRevision(@NotNull FileSelection selection) {
        if (selection == null) {
            throwNullArgumentException(5);
        }
        List revisionRefs = selection.getItems(false, true, false);
        // Returns without doing anything when the selection no longer has exactly one item, and
        // likewise below when no target is found.
        if (revisionRefs.size() != 1) {
            return;
        }

        RevisionRef versionedFile = (RevisionRef)revisionRefs.getFirst();
        final long revision = versionedFile.getInfo().getRevision();

        PathRevision target = selection.getPathRevision(versionedFile);
        if (target == null) {
            return;
        }

        // The chosen revision is stored on the options that the task later passes to its update
        // operation.
        final UpdateOptions updateOptions = UpdateOptions.create(true);
        updateOptions.setRevision(Long.valueOf(revision));

        String shortLabel = "Do you really want to update to revision " + revision + "?";
        String hint = "This will perform a recursive update to your current working copy state.";
        // The update itself is done by UpdateToRevisionTask, which is given to the prompt's
        // runTask with the selection, target, options and revision it needs.
        new ConfirmationPrompt(null, "Update to Revision", shortLabel, hint, "Update", false, authentication)
                .runTask(new UpdateToRevisionTask(this, selection, target, updateOptions, revision));
    }

    /**
     * canExecute and isEnabled both end in canUpdateSelection, so the same rules gate enabling and
     * running.
     */
    @Override
    protected boolean canExecute(@NotNull Object selection) {
        return canUpdate((FileSelection)selection);
    }

    @Override
    protected void execute(@NotNull Object selection) {
        updateToRevision((FileSelection)selection);
    }

    @Override
    protected boolean isEnabled(@NotNull Object selection) {
        return canUpdateSelection((FileSelection)selection);
    }

    // Implicit null checks (@NotNull).
    private static void throwNullArgumentException(int argument) {
        // Codes 1 and 2 get their own message text; any other code uses the default.
        Object[] args = new Object[1];
        switch (argument) {
            default:
                args[0] = "0";
                break;
            case 1:
                args[0] = "1";
                break;
            case 2:
                args[0] = "2";
                break;
        }
        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
