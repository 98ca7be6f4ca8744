package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the outcome of a commit: logs the new revisions; after a failure it keeps each message as
 * its root's default for the next commit and tells the user.
 */
public class CommitResultHandler {
    private static final Logger log = LoggerFactory.getLogger("talvatra.command.commit");

    public void onCommitted(@NotNull CommitCommand command, @NotNull List<Long> revisions) {
        for (CommitChangeSet changeSet : command.getChangeSets()) {
            command.getPreferences().setDefaultMessage(changeSet.getRoot().getUrl(), null);
        }
        log.info("committed revisions " + revisions);
    }

    public void onFailed(@NotNull CommitCommand command, @NotNull Exception error) {
        log.error("commit failed", error);
        for (CommitChangeSet changeSet : command.getChangeSets()) {
            command.getPreferences().setDefaultMessage(changeSet.getRoot().getUrl(), changeSet.getMessage());
        }
        ConfirmationDialogs.showMessage(null, CommitTexts.getTitle(), "The commit failed.", error.getMessage(), true, null);
    }
}
