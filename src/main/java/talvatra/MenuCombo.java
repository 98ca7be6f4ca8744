package talvatra;

import org.eclipse.swt.widgets.Composite;

/**
 * A combo-like composite that opens a menu; themed with the "menuCombo" palette keys.
 */
public class MenuCombo extends Composite {
    public MenuCombo(Composite parent, int style) {
        super(parent, style);
    }
}
