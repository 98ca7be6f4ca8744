package talvatra;

/**
 * Asked by long tasks whether the user cancelled them.
 */
@FunctionalInterface
public interface CancelCheck extends ProgressSink {
    CancelCheck NONE = () -> false;
}
