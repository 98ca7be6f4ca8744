package talvatra;

import java.util.concurrent.Executor;

/**
 * An executor that runs its tasks on the SWT thread.
 */
@FunctionalInterface
public interface UiExecutor extends Executor {
}
