package talvatra;

/**
 * Checks that a model method runs on the thread it is meant for (UI or worker).
 */
public class ThreadChecker {
    public void assertUiThread() {
        SwtDisplay.checkSwtThread();
    }

    public void assertWorkerThread() {
        SwtDisplay.checkNotSwtThread();
    }
}
