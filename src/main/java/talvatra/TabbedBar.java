package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A bar of tabs (toggle buttons as children) with themed colors: a top band, a bottom border
 * line, a hover outline and the text color of the selected tab.
 */
public class TabbedBar extends Composite {
    private Color hoverColor;
    private Color borderColor;
    private Color topBackground;
    private boolean hover;

    public TabbedBar(Composite parent, int style) {
        super(parent, style);
        addListener(SWT.MouseEnter, event -> setHover(true));
        addListener(SWT.MouseExit, event -> setHover(false));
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

    public void setTopBackground(Color color) {
        topBackground = color;
        redraw();
    }

    /** The text color of the selected tab (a selected toggle-button child); the others get their default. */
    public void setSelectionForeground(Color color) {
        for (Control child : getChildren()) {
            if (child instanceof Button tab && (tab.getStyle() & SWT.TOGGLE) != 0) {
                tab.setForeground(tab.getSelection() ? color : null);
            }
        }
    }

    private void setHover(boolean hover) {
        this.hover = hover;
        redraw();
    }

    private void paint(GC gc) {
        final Rectangle area = getClientArea();
        if (topBackground != null) {
            gc.setBackground(topBackground);
            gc.fillRectangle(area.x, area.y, area.width, area.height / 2);
        }
        if (hover && hoverColor != null) {
            gc.setForeground(hoverColor);
            gc.drawRectangle(area.x, area.y, area.width - 1, area.height - 1);
        }
        if (borderColor != null) {
            gc.setForeground(borderColor);
            gc.drawLine(area.x, area.y + area.height - 1, area.x + area.width, area.y + area.height - 1);
        }
    }
}
