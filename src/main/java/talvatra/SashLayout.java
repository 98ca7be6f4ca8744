/*
 * Lays out the controls of a SashContainer along its orientation, with a sash between each two
 * neighbours. layout splits the client area by the controls' weights and places the sashes.
 * handleDrag turns a sash drag into new weights for the two controls it separates and lays out
 * again. computeSize adds up the preferred sizes along the orientation, plus the space the sashes
 * take.
 */
package talvatra;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;

/**
 * Layout of a SashContainer: the visible controls share the space by their weights (their Integer
 * layout data, 100 if none), with a sash between each two.
 */
final class SashLayout extends Layout {
    private static final int DEFAULT_WEIGHT = 100;

    /** Index of the control among its parent's children that are not sashes. */
    static int indexOf(Control control) {
        int index = 0;
        for (Control child : control.getParent().getChildren()) {
            // Sashes are not counted, so the index matches the control's position among the
            // laid-out controls.
            if (child == control) return index;
            if (!(child instanceof Sash)) index++;
        }
        return -1;
    }

    void arrange(SashContainer container) {
        layout(container, true);
    }

    /**
     * Moves the dragged sash, kept between its two neighbours; without live, only the final drop
     * (not the drag feedback) resizes them.
     */
    void handleDrag(Event e, SashContainer container, boolean live) {
        final List<?> sashes = container.getSashes();
        final int i = sashes.indexOf(e.widget);
        final List<?> controls = container.getControlList();
        // Only a sash with a control on each side can be moved.
        if (i < 0 || i + 1 >= controls.size()) return;

        final Control a = (Control) controls.get(i);
        final Control b = (Control) controls.get(i + 1);
        final Rectangle ra = a.getBounds();
        final Rectangle rb = b.getBounds();
        final Rectangle rs = ((Sash) e.widget).getBounds();
        final boolean horizontal = container.getOrientation() == SWT.HORIZONTAL;
        final int sashSize = horizontal ? rs.width : rs.height;
        final int min = horizontal ? ra.x : ra.y;
        final int max = horizontal ? rb.x + rb.width - sashSize : rb.y + rb.height - sashSize;
        // The position stays between the start of the first control and the end of the second,
        // less the sash. Using max(min, max) keeps the range valid when the two are squeezed
        // together.
        final int pos = Math.clamp(horizontal ? e.x : e.y, min, Math.max(min, max));
        if (horizontal) e.x = pos; else e.y = pos;
        // While the drag is in progress and not live, only the clamped feedback position is
        // written back.
        if (e.detail == SWT.DRAG && !live) return;

        container.relayout();
        // Weights become the new pixel sizes. With the first control starting at 0, the second
        // ending at 300 and a 3-pixel sash, a drop at 120 gives weights 120 and 177.
        container.setControlWeight(a, pos - min);
        container.setControlWeight(b, max - pos);
        container.layout(true);
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        final SashContainer container = (SashContainer) composite;
        final boolean horizontal = container.getOrientation() == SWT.HORIZONTAL;
        final List<?> controls = container.getControls(true);
        // A sash sits between each two controls: none for one control, two for three.
        int along = Math.max(0, controls.size() - 1) * SashContainer.getSashSize(container);
        int across = 0;
        for (Object o : controls) {
            final Point size = ((Control) o).computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
            along += horizontal ? size.x : size.y;
            across = Math.max(across, horizontal ? size.y : size.x);
        }
        final Point result = horizontal ? new Point(along, across) : new Point(across, along);
        // A given width or height hint replaces the computed value.
        if (wHint != SWT.DEFAULT) result.x = wHint;
        if (hHint != SWT.DEFAULT) result.y = hHint;
        return result;
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        final SashContainer container = (SashContainer) composite;
        final List<?> controls = container.getControls(true);
        // The container brings its sashes up to date for these controls, and the sizes below use
        // their count.
        final List<?> sashes = container.setControls(controls);
        if (controls.isEmpty()) return;

        final Rectangle area = container.getClientArea();
        final boolean horizontal = container.getOrientation() == SWT.HORIZONTAL;
        final int sashSize = SashContainer.getSashSize(container);
        final int total = horizontal ? area.width : area.height;
        // Space left for the controls once the sashes are taken out; never negative.
        final int available = Math.max(0, total - sashes.size() * sashSize);

        long weightSum = 0;
        for (Object o : controls) weightSum += weight((Control) o);

        int pos = horizontal ? area.x : area.y;
        for (int i = 0; i < controls.size(); i++) {
            final Control control = (Control) controls.get(i);
            // the last control takes what rounding left over
            final int size = i == controls.size() - 1
                    ? (horizontal ? area.x : area.y) + total - pos
                    : (int) (weightSum == 0 ? available / controls.size() : available * weight(control) / weightSum);
            if (horizontal) {
                control.setBounds(pos, area.y, size, area.height);
            } else {
                control.setBounds(area.x, pos, area.width, size);
            }
            pos += size;
            if (i < sashes.size()) {
                final Sash sash = (Sash) sashes.get(i);
                if (horizontal) {
                    sash.setBounds(pos, area.y, sashSize, area.height);
                } else {
                    sash.setBounds(area.x, pos, area.width, sashSize);
                }
                pos += sashSize;
            }
        }
    }

    private static long weight(Control control) {
        // Controls with no Integer layout data weigh 100.
        return control.getLayoutData() instanceof Integer weight ? weight : DEFAULT_WEIGHT;
    }
}
