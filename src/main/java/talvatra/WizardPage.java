package talvatra;

import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link WizardStepPage} with a description shown in the dialog's header and checked editors:
 * Next moves on only once the page accepts its input, else the header tells the problem.
 */
public abstract class WizardPage extends WizardStepPage {
    private final String title;
    private final EditorChecking checking = new EditorChecking();

    protected WizardPage(@NotNull String title, @NotNull WizardDialog wizard) {
        super(title, wizard);
        this.title = title;
    }

    @Override
    public String getName() {
        return title;
    }

    @NotNull
    public abstract String getDescription();

    /** Called each time the page is shown. */
    public void onActivate() {
    }

    /** Called on Next (Finish on the last page): runs okAction once the page accepts its input. */
    protected void onConfirm(@NotNull Runnable okAction) {
        if (validate(null)) {
            okAction.run();
        }
    }

    @Override
    public void onSelected() {
        if (getDialog().getCurrentPage() == this) {
            showMessage(null);
            onActivate();
        }
    }

    @Override
    public void onDeselected() {
        onConfirm(getDialog()::goNext);
    }

    /**
     * Checks the page's editors. On a failure the header shows its message, or the given one when
     * the failure has none, and false is returned.
     */
    protected boolean validate(@Nullable String message) {
        final String problem = checking.check();
        showMessage(problem == null ? null : problem.isEmpty() ? message : problem);
        return problem == null;
    }

    /** Shows a problem below the page description, or clears it with null. */
    protected void showMessage(@Nullable String message) {
        final Label header = getDialog().getHeader();
        header.setText(message == null ? getDescription() : getDescription() + "\n" + message);
        header.getParent().layout(true, true);
    }

    @NotNull
    protected EditorChecking getEditorChecking() {
        return checking;
    }

}
