package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the SVN environment (ActionContext) of one user action.
 */
@FunctionalInterface
public interface EnvironmentFactory {
    @NotNull ActionContext createSvnEnvironment();
}
