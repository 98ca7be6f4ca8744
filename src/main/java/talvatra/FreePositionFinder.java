package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Finds a top-left corner for a window of a given size inside a screen area that does not share its
 * corner with an occupied window: cascades by a fixed step from the area's corner.
 */
public final class FreePositionFinder {
    private static final int STEP = 32;

    private final Rectangle screen;
    private final List<Rectangle> occupied = new ArrayList<>();

    public FreePositionFinder(Rectangle screen) {
        this.screen = screen;
    }

    public void addOccupied(Rectangle bounds) {
        occupied.add(bounds);
    }

    public Point find(Point size) {
        final int maxX = Math.max(screen.x, screen.x + screen.width - size.x);
        final int maxY = Math.max(screen.y, screen.y + screen.height - size.y);
        for (int x = screen.x, y = screen.y; x <= maxX && y <= maxY; x += STEP, y += STEP) {
            if (isFree(x, y)) {
                return new Point(x, y);
            }
        }
        return new Point(screen.x, screen.y);
    }

    private boolean isFree(int x, int y) {
        for (Rectangle r : occupied) {
            if (Math.abs(r.x - x) < STEP && Math.abs(r.y - y) < STEP) {
                return false;
            }
        }
        return true;
    }
}
