package talvatra;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.swt.widgets.Display;

/**
 * Runs queued tasks on the SWT thread, in order, once the current event has been handled.
 */
public final class DisplayTools {
    private final Display display;
    private final Deque<Task> tasks = new ArrayDeque<>();

    public DisplayTools(Display display) {
        this.display = display;
    }

    /** SWT thread only. */
    public void add(Task task) {
        tasks.addLast(task);
        if (tasks.size() == 1) {
            display.asyncExec(this::runQueued);
        }
    }

    private void runQueued() {
        while (!tasks.isEmpty()) {
            tasks.peekFirst().run();
            tasks.removeFirst();
        }
    }
}
