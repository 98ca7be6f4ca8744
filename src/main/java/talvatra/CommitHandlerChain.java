/*
 * Combines the handlers built from CommitDialog's registered factories at construction. tryHandle
 * offers the state to each in order, and the first one to accept becomes the handler that
 * cancelPending is forwarded to.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class CommitHandlerChain implements CommitHandler
{
	private final List handlers = new ArrayList();
	private CommitHandler activeHandler;

	public CommitHandlerChain( Executor executor, Authentication authentication)
	{
		for (Iterator it = CommitDialog.handlerFactories.iterator(); it.hasNext(); )
		{
			CommitHandlerFactory factory = (CommitHandlerFactory) it.next();
			handlers.add( factory.createHandler( executor, authentication) );
		}
	}

	@Override
	public boolean tryHandle( @NotNull CommitState state, @NotNull Runnable runnable)
	{
		for (Iterator it = handlers.iterator(); it.hasNext(); )
		{
			CommitHandler handler = (CommitHandler) it.next();
			if (handler.tryHandle( state, runnable ))
			{
				activeHandler = handler;
				return true;
			}
		}

		// Without any handler taking over, the runnable is run directly
		if (activeHandler == null)
		{
			// Runs only while no handler has accepted; after one has, a refusal returns false
			// without running it.
			runnable.run();
		}
		return false;
	}

	@Override
	public void cancelPending()
	{
		if (activeHandler != null)
		{
			activeHandler.cancelPending();
		}
	}
}
