package talvatra;

/**
 * Receiver of an operation's progress that can ask it to stop.
 */
@FunctionalInterface
public interface ProgressSink {
    ProgressSink NONE = () -> false;

    boolean isCancelled();
}
