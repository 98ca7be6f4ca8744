package talvatra;

/**
 * The result of an operation's run, applied afterwards on the UI thread with the owning window.
 */
@FunctionalInterface
public interface OperationResult extends PropertyChange {
}
