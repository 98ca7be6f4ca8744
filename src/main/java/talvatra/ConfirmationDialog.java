/*
 * Holds the texts of a confirmation question and asks it through ConfirmationDialogs. The given
 * task runs only when the confirm option is pressed.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A question over a window with a confirm button and Cancel; the task runs only on confirm.
 */
public final class ConfirmationDialog {
    private final String id;
    private final String title;
    private final String question;
    private final String details;
    private final String option;
    private final boolean warning;
    /**
     * Only used to supply the owner shell for the modal box.
     */
    private final Authentication parent;

    public ConfirmationDialog(@Nullable String id, @NotNull String title, @NotNull String question, @Nullable String details,
                              @NotNull String option, boolean warning, @NotNull Authentication parent) {
        this.id = id;
        this.title = title;
        this.question = question;
        this.details = details;
        this.option = option;
        this.warning = warning;
        this.parent = parent;
    }

    public void show(@NotNull TaskBase task) {
        // confirm blocks until the modal box closes and returns true only for the option button.
        // The task then runs on the calling thread, and Cancel skips it.
        if (ConfirmationDialogs.confirm(id, title, question, details, option, warning, parent.getShell())) {
            task.execute();
        }
    }
}
