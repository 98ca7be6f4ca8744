package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Commit step that lets the registered commit handlers check the commit before it goes on; it
 * applies only when handler factories are registered.
 */
public final class HandlerStep extends CommitStateStep {
    private final CommitHandler handler;

    public HandlerStep(@NotNull CommitDialog dialog, @NotNull UiExecutor uiExecutor, @NotNull AppContext context, @NotNull AppContext viewContext,
                       @NotNull ClientSource clientSource, ViewSettings viewSettings, @NotNull CommitHandler handler, ViewHelper viewHelper,
                       @NotNull Authentication authentication) {
        this.handler = handler;
    }

    @Override
    @NotNull
    public String getStepId() {
        return "handler";
    }

    @Override
    @NotNull
    public String getTitle() {
        return CommitTexts.getHandlerTitle();
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        final Label label = new Label(parent, SWT.WRAP);
        label.setText("The registered commit checks run when you go on.");
        return label;
    }

    @Override
    public boolean isApplicable(@NotNull CommitState state) {
        return !CommitDialog.handlerFactories.isEmpty();
    }

    @Override
    public void load(@NotNull CommitState state) {
    }

    /** A handler that takes over runs done itself when it is finished; without one done runs now. */
    @Override
    public void apply(@NotNull CommitState state, @NotNull Runnable done) {
        handler.tryHandle(state, done);
    }
}
