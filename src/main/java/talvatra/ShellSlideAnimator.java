package talvatra;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Helper for sliding a {@link Shell} to a screen position using a short,
 * time-based animation.
 */
public class ShellSlideAnimator {

  /**
   * Slides the given shell from its current location to the target screen position.
   *
   * @param shell          The shell to move.
   * @param targetAbsPoint The target position in absolute screen coordinates.
   */
  public void slideShellTo(
      @NotNull final Shell shell,
      @NotNull final Point targetAbsPoint
  ) {
    final Point currentCorner = shell.getLocation();
    final long start = System.currentTimeMillis();

    final int duration = 300;
    final int steps = 10;
    // non-linear progress curve for the animation steps
    final int[] curve = new int[]{0, 1, 5, steps - 1, steps};
    // 300 ms over five curve entries gives a 60 ms interval.
    final int interval = duration / curve.length;

    // Only the first step is scheduled here. The shell does not move before the first interval
    // elapses.
    SwtDisplay.timerExec(
        interval,
        new SlideStep(this, shell, start, curve, currentCorner, targetAbsPoint, interval)
    );
  }

  /**
   * Hook for subclasses; does nothing by default.
   */
  protected void onSlideComplete() {
    // nop
  }
}
