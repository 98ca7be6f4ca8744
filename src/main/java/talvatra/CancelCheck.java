package talvatra;

/**
 * Asked by long tasks whether the user cancelled them.
 */
@FunctionalInterface
public interface CancelCheck extends ProgressSink {
    CancelCheck NONE = () -> false;

    /** Tells the progress display whether the task can be cancelled now; checks without a display ignore it. */
    default void setCancelable(boolean cancelable) {
    }
}
