/*
 * Composite that draws its own highlights in its Paint handler. It first fills the client area
 * with the hover colour while the pointer is inside, then draws a background frame and an
 * underline for each selected toggle Button child. Each colour setter and the mouse enter and exit
 * handlers store their value and call redraw, so the next paint reflects it. Any colour left null
 * skips that part of the painting.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A tool bar panel with themed colors: the panel's background while the mouse is over it, and
 * for each selected toggle-button child a background frame with a highlight line below it.
 */
public class ToolBarPanel extends Composite {
    private Color selectionBackground;
    private Color selectionHighlight;
    private Color hoverBackground;
    private boolean hover;

    public ToolBarPanel(Composite parent, int style) {
        super(parent, style);
        addListener(SWT.MouseEnter, event -> setHover(true));
        addListener(SWT.MouseExit, event -> setHover(false));
        addListener(SWT.Paint, event -> paint(event.gc));
    }

    public void setSelectionBackground(Color color) {
        selectionBackground = color;
        redraw();
    }

    public void setSelectionHighlight(Color color) {
        selectionHighlight = color;
        redraw();
    }

    public void setHoverBackground(Color color) {
        hoverBackground = color;
        redraw();
    }

    private void setHover(boolean hover) {
        this.hover = hover;
        redraw();
    }

    private void paint(GC gc) {
        if (hover && hoverBackground != null) {
            gc.setBackground(hoverBackground);
            gc.fillRectangle(getClientArea());
        }
        for (Control child : getChildren()) {
            // Only direct children that are SWT toggle buttons and currently selected get marks;
            // push buttons and other controls are skipped.
            if (child instanceof Button button && (button.getStyle() & SWT.TOGGLE) != 0 && button.getSelection()) {
                final Rectangle bounds = child.getBounds();
                if (selectionBackground != null) {
                    gc.setBackground(selectionBackground);
                    // The frame reaches 2 pixels past each side of the child. For example, a child
                    // at (10, 4) sized 20x16 gets a fill at (8, 2) sized 24x20.
                    gc.fillRectangle(bounds.x - 2, bounds.y - 2, bounds.width + 4, bounds.height + 4);
                }
                if (selectionHighlight != null) {
                    gc.setBackground(selectionHighlight);
                    // The highlight is a 2-pixel line starting at the child's bottom edge. For the
                    // same child it covers y 20 to 21, which lies inside the frame's lower margin.
                    gc.fillRectangle(bounds.x - 2, bounds.y + bounds.height, bounds.width + 4, 2);
                }
            }
        }
    }
}
