package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the SVN client an operation runs with.
 */
public interface ClientProvider {
    @NotNull CopyClient getClient();
}
