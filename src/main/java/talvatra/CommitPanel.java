/*
 * Job panel for the commit dialog that ignores visibility changes once the owner's shell is
 * disposed.
 */
package talvatra;

import java.util.concurrent.Executor;

class CommitPanel extends JobPanel
{
	final CommitDialog owner;

	CommitPanel( CommitDialog owner, JobPanelHost parent, boolean sidebarVisible, boolean alwaysUnsized, Executor executor)
	{
		super( parent, sidebarVisible, alwaysUnsized, executor );

		this.owner = owner;
	}

	@Override
	protected void onPanelVisibility(boolean visible)
	{
		// After disposal the call is skipped, so the base class never handles visibility for a
		// closed shell.
		if (!owner.getShell().isDisposed())
		{
			super.onPanelVisibility( visible );
		}
	}
}
