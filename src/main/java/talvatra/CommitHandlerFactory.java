/*
 * Builds a commit handler from a dialog's executor and authentication.
 */
package talvatra;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public interface CommitHandlerFactory
{
	@NotNull
	CommitHandler createHandler( @NotNull Executor executor, @NotNull Authentication authentication);
}
