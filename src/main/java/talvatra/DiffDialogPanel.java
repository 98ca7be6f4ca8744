package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A diff viewer with no side panels: both panel hooks return null.
 */
class DiffDialogPanel extends DiffViewer {
    DiffDialogPanel(DiffDialogController controller, Composite parent, boolean edit, boolean ln, boolean icon, boolean leftBorder, boolean rightBorder, boolean forceFitContents, EditorTheme settings, EditorEventSource data, EditorCallbacks callbacks) {
    super(parent, edit, ln, icon, leftBorder, rightBorder, forceFitContents, settings, data, callbacks);
}

    @Override
    protected Control createLeftPanel(@NotNull Composite parent) {
        return null;
    }

    @Override
    protected Control createRightPanel(@NotNull Composite parent) {
        return null;
    }

}
