package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A dialog whose subclass builds the controls and handles OK in onLoad; it closes with OK only
 * when onLoad reaches this class's onLoad.
 */
public abstract class SmartPanel extends Dialog {
    protected SmartPanel(int style, @NotNull String settingsKey, @NotNull ClientContext context) {
        super(style, "", "", null, null, context.getParent());
        setDialogId(settingsKey);
    }

    @NotNull
    protected abstract Control createControl(@NotNull Composite composite);

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        return createControl(parent);
    }

    @Override
    protected void performOk(@NotNull Shell shell) {
        onLoad();
    }

    /** Run by OK; closes the dialog with OK. */
    protected void onLoad() {
        close(OK);
    }
}
