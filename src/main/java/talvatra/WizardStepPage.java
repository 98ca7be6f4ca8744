package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A page of a {@link WizardDialog}; it adds itself to the dialog's pages when made. The dialog
 * calls onSelected when the user picks the page and onDeselected when the user confirms it (Next).
 */
public abstract class WizardStepPage implements WizardStep {
    private final String stepId;
    private final WizardDialog dialog;
    private PageNode node;

    protected WizardStepPage(@NotNull String stepId, @NotNull WizardDialog dialog) {
        this.stepId = stepId;
        this.dialog = dialog;
        dialog.addPage(this);
    }

    @NotNull
    public String getStepId() {
        return stepId;
    }

    @NotNull
    public WizardDialog getDialog() {
        return dialog;
    }

    /** The page's place in the dialog; set before createControl is called. */
    public PageNode getNode() {
        return node;
    }

    void setNode(@NotNull PageNode node) {
        this.node = node;
    }

    @NotNull
    public abstract Control createControl(@NotNull Composite parent);

    /** A control shown instead of the page's own (e.g. a message), or null. */
    @Nullable
    public Control getOverrideControl() {
        return null;
    }

    public void onSelected() {
    }

    public void onDeselected() {
    }
}
