/*
 * Checkable action that flips the owning dialog's expanded state; syncState keeps the check mark
 * equal to isExpanded when the action is created and after each toggle.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class CommitToggleAction extends BaseAction
{
	private final CommitDialog owner;

	public CommitToggleAction( @NotNull CommitDialog owner)
	{
		super();

		this.owner = owner;
		setLabel( CommitTexts.getToggleText() );
		setToolTip( CommitTexts.getToggleToolTip() );
		setCheckable( true );
		syncState();

		register();
	}

	@Override
	protected void runAction()
	{
		owner.setExpanded( !owner.isExpanded() );
		syncState();
	}

	public void syncState()
	{
		setChecked( owner.isExpanded() );
	}
}
