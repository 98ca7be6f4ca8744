package talvatra;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * One frame of a shell slide: moves the shell along the curve by the time elapsed since the start
 * and schedules the next frame, until the last curve entry is reached.
 */
final class SlideStep implements Runnable {
    private final ShellSlideAnimator animator;
    private final Shell shell;
    private final long start;
    private final int[] curve;
    private final Point from;
    private final Point to;
    private final int interval;

    SlideStep(ShellSlideAnimator animator, Shell shell, long start, int[] curve, Point from, Point to, int interval) {
        this.animator = animator;
        this.shell = shell;
        this.start = start;
        this.curve = curve;
        this.from = from;
        this.to = to;
        this.interval = interval;
    }

    @Override
    public void run() {
        if (shell.isDisposed()) return;

        // Curve entry i is reached after i + 1 intervals; the last entry is the full distance.
        final int last = curve.length - 1;
        final int index = (int) Math.min(last, (System.currentTimeMillis() - start) / interval - 1);
        final int done = curve[Math.max(0, index)];
        final int steps = curve[last];
        shell.setLocation(from.x + (to.x - from.x) * done / steps, from.y + (to.y - from.y) * done / steps);

        if (index < last) {
            SwtDisplay.timerExec(interval, this);
        } else {
            animator.onSlideComplete();
        }
    }
}
