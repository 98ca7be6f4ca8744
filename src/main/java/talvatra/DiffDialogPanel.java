/*
 * Diff viewer for the controller's dialog: it passes every flag, the theme, the event source and
 * the callbacks to DiffViewer unchanged, and it supplies no control for either side panel.
 */
package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class DiffDialogPanel extends DiffViewer {
    DiffDialogPanel(DiffDialogController controller, Composite parent, boolean edit, boolean lineNumbers, boolean icon, boolean leftBorder, boolean rightBorder, boolean forceFitContents, EditorTheme theme, EditorEventSource events, EditorCallbacks callbacks) {
    super(parent, edit, lineNumbers, icon, leftBorder, rightBorder, forceFitContents, theme, events, callbacks);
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
