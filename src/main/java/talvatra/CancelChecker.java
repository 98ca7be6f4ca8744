package talvatra;

/**
 * Asked during a computation (with its progress) whether to stop; throws to stop it.
 */
@FunctionalInterface
public interface CancelChecker {
    void checkCancelled(int progress) throws CancelledException;
}
