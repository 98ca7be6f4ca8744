/*
 * Tracks the tab under the mouse and outlines it, and outlines the folder's client area, each only
 * once its color has been set. Mouse move and exit events update the hovered tab and repaint only
 * when it changes. The color setters repaint right away.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A tab folder with themed colors: a border around the folder and an outline on the tab under
 * the mouse.
 */
public class StyledTabFolder extends CTabFolder {
    private Color hoverColor;
    private Color borderColor;
    private CTabItem hoverItem;

    public StyledTabFolder(Composite parent, int style) {
        super(parent, style);
        addListener(SWT.MouseMove, this::trackHover);
        addListener(SWT.MouseExit, this::trackHover);
        addListener(SWT.Paint, event -> paint(event.gc));
    }

    public void setHoverColor(Color color) {
        hoverColor = color;
        redraw();
    }

    public void setBorderColor(Color color) {
        borderColor = color;
        redraw();
    }

    private void trackHover(Event event) {
        // Leaving the folder clears the hover. Over empty space getItem gives null, which clears
        // it too.
        final CTabItem item = event.type == SWT.MouseExit ? null : getItem(new Point(event.x, event.y));
        if (item != hoverItem) {
            hoverItem = item;
            redraw();
        }
    }

    private void paint(GC gc) {
        // The remembered tab may have been disposed since the last mouse event. The selected tab
        // gets no hover outline.
        if (hoverColor != null && hoverItem != null && !hoverItem.isDisposed() && hoverItem != getSelection()) {
            final Rectangle bounds = hoverItem.getBounds();
            gc.setForeground(hoverColor);
            // drawRectangle covers width + 1 pixels, so subtracting 1 keeps the outline inside the
            // bounds. For example, a 40-pixel-wide tab spans x to x + 39.
            gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        }
        if (borderColor != null) {
            final Rectangle area = getClientArea();
            gc.setForeground(borderColor);
            gc.drawRectangle(area.x, area.y, area.width - 1, area.height - 1);
        }
    }
}
