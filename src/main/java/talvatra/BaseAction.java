package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action a dialog shows as a button: a label, a tool tip, optionally a toggle, and runAction
 * when pressed.
 */
public abstract class BaseAction extends Action {
    @Nullable
    private String toolTip;

    protected BaseAction() {
        super(null);
    }

    public void setToolTip(@Nullable String toolTip) {
        this.toolTip = toolTip;
    }

    @Nullable
    public String getToolTip() {
        return toolTip;
    }

    /** Makes the action usable with its current state. */
    public void register() {
        setActive(true);
        update();
    }

    @Override
    public final void perform() {
        if (isActive()) {
            runAction();
        }
    }

    protected abstract void runAction();

    @NotNull
    @Override
    public String toString() {
        return getId() + ": " + getLabel();
    }
}
