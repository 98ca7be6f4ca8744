/*
 * Places a frame's shell from a saved WindowState and writes the shell's mode and bounds back into
 * it. A static registry, shared by every instance, maps each placement to the set of frames that
 * use it. applyPlacement registers the frame under its placement, and a later applyPlacement or
 * detach unregisters it. When another frame already shares the placement, the shell is moved to a
 * free spot that avoids the other registered, non-maximized shells. attach and savePlacement
 * record the visible shell's state into a placement.
 */
package talvatra;

import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class FramePlacementManager implements PlacementHandler {

    /**
     * Keyed by WindowState, with each value a Set of Frame; a placement stays in the map only
     * while at least one frame is registered under it.
     */
    private static final Map windowRegistry = MapFactory.create();

    private final Frame frame;
    private final Shell shell;
    /**
     * The placement this frame is registered under; null before the first applyPlacement and after
     * detach.
     */
    private WindowState currentPlacement;

    /**
     * Bounds of the given size at a free position on the primary monitor.
     */
    public static Rectangle computeBounds(final @NotNull Point client, final @NotNull Frame frame) {
        // Searches the primary monitor's client area, avoiding the shells of other registered
        // frames, and keeps the requested size unchanged.
        final Point start = findFreePosition(frame, client, ScreenUtils.getClientArea(ScreenUtils.getPrimaryMonitor(frame.getShell().getDisplay())));
        return new Rectangle(start.x, start.y, client.x, client.y);
    }

    public FramePlacementManager(final @NotNull Frame frame) {
        this.frame = frame;
        this.shell = frame.getShell();
    }

    @Override
    public void attach() {
        // With no applied placement there is nothing to save into.
        if (currentPlacement == null) {
            return;
        }

        savePlacement(currentPlacement);
    }

    @Override
    public void detach() {
        // Clearing the field makes a second detach, or an attach, do nothing until applyPlacement
        // runs again.
        if (currentPlacement != null) {
            unregisterFrame(currentPlacement);
            currentPlacement = null;
        }
    }

    public void applyPlacement(
        final @NotNull WindowState placement,
        final @NotNull Rectangle defaultBounds
    ) {
        // Drops the old registration first so the frame is never listed under two placements.
        if (currentPlacement != null) {
            unregisterFrame(currentPlacement);
        }

        currentPlacement = placement;
        // Registering before the bounds are computed lets findFreePosition see this frame, which
        // it then skips by identity.
        final boolean firstWindow = registerFrame(placement);
        Rectangle bounds = placement.getBounds(shell);
        // A placement with no stored bounds takes the default and stores it, so the next save or
        // apply starts from those values.
        if (bounds == null) {
            bounds = defaultBounds;
            placement.setBounds(defaultBounds, ScreenUtils.getTitleBarHeight(shell));
        }
        // Fits the chosen bounds to the display before any free-position search.
        bounds = ScreenUtils.fitToDisplay(bounds, shell.getDisplay());

        // Only a placement already used by another frame is shifted, so two windows restored from
        // the same state don't stack exactly on top of each other.
        if (!firstWindow) {
            // The search area is the monitor holding the top-left corner of the fitted bounds.
            final Rectangle rectangle = ScreenUtils.getMonitorArea(new Point(bounds.x, bounds.y), shell.getDisplay());
            final Point freePosition = findFreePosition(frame, new Point(bounds.width, bounds.height), rectangle);

            bounds.x = freePosition.x;
            bounds.y = freePosition.y;
        }

        final WindowMode mode = placement.getMode();
        // The stored bounds are passed even for fullscreen or maximized modes, together with flags
        // derived from the saved mode.
        frame.setBounds(bounds, mode == WindowMode.fullscreen, mode == WindowMode.maximized);
    }

    public final void savePlacement(final WindowState placement) {
        // A hidden shell's state is not recorded, so the placement keeps its previous values.
        if (!shell.isVisible()) {
            return;
        }

        final int titleBarHeight = ScreenUtils.getTitleBarHeight(shell);

        // Fullscreen is tested before maximized; for both, the bounds change only when the shell
        // has moved to another monitor.
        if (shell.getFullScreen()) {
            placement.setMode(WindowMode.fullscreen);
            updateBoundsIfChanged(placement, titleBarHeight);
        } else if (shell.getMaximized()) {
            placement.setMode(WindowMode.maximized);
            updateBoundsIfChanged(placement, titleBarHeight);
        } else {
            placement.setMode(WindowMode.normal);

            final Rectangle rectangle = shell.getBounds();
            Frame.log.debug(
                "saving bounds "
                    + rectangle
                    + " for "
                    + DeveloperEnvironment.describe(this)
            );

            // In normal mode the shell's outer bounds are stored as-is, passing the title bar
            // height along.
            placement.setBounds(rectangle, titleBarHeight);
        }
    }

    /**
     * Registers this frame for the placement; returns whether it is the only one there.
     */
    private boolean registerFrame(final @NotNull WindowState placement) {
        // The first frame for a placement creates its set; the set is ordered by the comparator in
        // ComparatorHolder.frameByName.
        Set frames = (Set) windowRegistry.get(placement);

        if (frames == null) {
            frames = new OrderedSet(ComparatorHolder.frameByName);
            windowRegistry.put(placement, frames);
        }

        frames.add(frame);
        // Returns true only when the set now holds this single frame, e.g. a second frame joining
        // the placement gets false.
        return frames.size() == 1;
    }

    private void unregisterFrame(final @NotNull WindowState placement) {
        // remove this instance from the registry
        final Set frames = Assertions.notNull((Set) windowRegistry.get(placement));
        Assertions.check(frames.remove(frame));
        if (frames.isEmpty()) {
            windowRegistry.remove(placement); // remove empty set
        }
    }

    /**
     * Stores the shell bounds if the shell is now on another monitor than the saved placement.
     */
    private void updateBoundsIfChanged(final WindowState placement, final int titleBarHeight) {
        // Monitor area that currently contains the center of the shell.
        final Rectangle rectangle = ScreenUtils.getMonitorArea(ScreenUtils.getCenter(shell.getBounds()), shell.getDisplay());
        final Point loc = placement.getLocation();
        final Point size = placement.getSize();
        // Center of the saved rectangle, e.g. location (100, 100) and size (800, 600) give (500,
        // 400).
        final Point savedCenter = new Point(loc.x + size.x / 2, loc.y + size.y / 2);

        // When the two centers fall on different monitors, the placement takes the whole area of
        // the current monitor as its bounds.
        if (!ScreenUtils.getMonitorArea(savedCenter, shell.getDisplay()).equals(rectangle)) {
            placement.setBounds(rectangle, titleBarHeight);
        }
    }

    private static Point findFreePosition(final Frame frame, final Point clientArea, final Rectangle screen) {
        final FreePositionFinder finder = new FreePositionFinder(screen);
        // Walks every frame of every placement, so windows restored from other states are also
        // avoided.
        for (final Object o : windowRegistry.keySet()) {
            final Set framesPerWindow = (Set) windowRegistry.get(o);
            for (final Object p : framesPerWindow) {
                final Frame f = (Frame) p;
                if (f == frame) {
                    continue;
                }

                final Shell s = f.getShell();
                // A disposed shell still in the registry is logged and ignored instead of being
                // queried.
                if (s.isDisposed()) {
                    Frame.log.warn("frame already disposed " + DeveloperEnvironment.describe(f));
                    continue;
                }

                // Maximized shells are not marked as occupied, so they never push a new window
                // aside.
                if (!s.getMaximized()) {
                    finder.addOccupied(s.getBounds());
                }
            }
        }

        return finder.find(clientArea);
    }
}
