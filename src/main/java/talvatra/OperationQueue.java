package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Where working-copy operations run: the SVN clients they use and the window that shows their
 * results and failures.
 */
public interface OperationQueue {
    @NotNull
    SvnClientFactory getClientSource();

    @NotNull
    Authentication getParentWindow();
}
