/*
 * Lets a pluggable handler claim a commit state and cancel pending work.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public interface CommitHandler
{
	boolean tryHandle( @NotNull CommitState state, @NotNull Runnable runnable);

	void cancelPending();
}
