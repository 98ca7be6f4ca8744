package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * An action on a view's selection. Subclasses override one of two hook families: performAction,
 * isActionEnabled, isActionVisible, or execute, isEnabled, canExecute (the defaults of the first
 * family call the second). Shown active while visible and enabled for the current selection.
 */
public abstract class FileAction extends Action {
    private final FileSelection selection;

    protected FileAction(@NotNull FileSelection selection) {
        super(null);
        this.selection = selection;
    }

    @NotNull
    public FileSelection getSelection() {
        return selection;
    }

    /** Computes the first state; called at the end of each subclass constructor. */
    protected void initialize() {
        refresh();
    }

    @Override
    public void perform() {
        if (canExecute(selection)) {
            performAction(selection);
        }
    }

    @Override
    protected void refresh() {
        setActive(isActionVisible(selection) && isActionEnabled(selection));
    }

    protected void performAction(@NotNull Object selection) {
        execute(selection);
    }

    protected boolean isActionEnabled(@NotNull Object selection) {
        return isEnabled(selection);
    }

    protected boolean isActionVisible(@NotNull Object selection) {
        return true;
    }

    protected void execute(@NotNull Object selection) {
    }

    protected boolean isEnabled(@NotNull Object selection) {
        return !this.selection.isEmpty();
    }

    /** Checked right before the action runs. */
    protected boolean canExecute(@NotNull Object selection) {
        return isActionEnabled(selection);
    }
}
