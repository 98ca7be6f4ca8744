package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Per-control layout hints kept in the control's data: insets and a fixed preferred size.
 */
public final class LayoutManager {
    private static final String INSETS = "talvatra.layout.insets";
    private static final String PREFERRED_SIZE = "talvatra.layout.preferredSize";

    private LayoutManager() {
    }

    public static void setInsets(Control control, GridInsets insets) {
        control.setData(INSETS, insets);
    }

    /** The fixed size if one was set, else the computed size plus the insets. */
    public static Point getPreferredSize(Control control) {
        final Point fixed = (Point) control.getData(PREFERRED_SIZE);
        if (fixed != null) return new Point(fixed.x, fixed.y);
        final Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        final GridInsets insets = (GridInsets) control.getData(INSETS);
        if (insets != null) {
            size.x += insets.left() + insets.right();
            size.y += insets.top() + insets.bottom();
        }
        return size;
    }

    public static void setPreferredSize(Control control, Point size) {
        control.setData(PREFERRED_SIZE, new Point(size.x, size.y));
    }
}
