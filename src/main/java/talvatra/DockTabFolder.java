package talvatra;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/**
 * The tab folder of a docked view; themed with the "dockTabFolder" palette keys, its selected
 * tab in the "selected" style state.
 */
public class DockTabFolder extends CTabFolder {
    public DockTabFolder(Composite parent, int style) {
        super(parent, style);
    }
}
