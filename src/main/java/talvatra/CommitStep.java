package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step of the commit dialog: its page id, title and control.
 */
public interface CommitStep {
    @NotNull
    String getStepId();

    @NotNull
    String getTitle();

    @NotNull
    Control createControl(@NotNull Composite parent);

    /** A control to show instead of the step's own, or null. */
    @Nullable
    default Control getOverrideControl() {
        return null;
    }
}
