package talvatra;

import org.eclipse.swt.widgets.Composite;

/**
 * The panel holding a list of categories (e.g. the pages of a dialog); themed with the
 * "categories" palette keys.
 */
public class CategoryPanel extends Composite {
    public CategoryPanel(Composite parent, int style) {
        super(parent, style);
    }
}
