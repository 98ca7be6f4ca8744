package talvatra;

/**
 * Work handed to the display tools: run once on the SWT thread when the UI is idle.
 */
@FunctionalInterface
public interface Task {
    void run();
}
