package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal confirmation with one option and Cancel that runs a task when the option is chosen.
 */
public final class ConfirmationPrompt extends ChoicePrompt {
    public ConfirmationPrompt(@Nullable Object id, @NotNull String title, @NotNull String question, @Nullable String hint, @NotNull String option,
                              boolean warning, @Nullable Authentication parent) {
        super(id, Icons.questionIcon(), question, hint, option, null, warning, parent);
        setTitle(title);
    }

    /** Asks, and runs the task on the UI thread once confirmed. */
    public void runTask(@NotNull TaskBase task) {
        show(yes -> task.execute());
    }
}
