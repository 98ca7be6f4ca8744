/*
 * Adapts one commit step to a wizard page: name, control and override control come from the step,
 * and selection and deselection are forwarded to the owning CommitDialog.
 */
package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class CommitItemPanel extends WizardStepPage
{
	private final CommitStep item;

	public CommitItemPanel( @NotNull CommitStep item, @NotNull CommitDialog dialog)
	{
		super( item.getStepId(), dialog);

		this.item = item;
	}

	@Override
	public String getName()
	{
		return item.getTitle();
	}

	@Override
	@NotNull
	public Control createControl( @NotNull Composite parent)
	{
		((CommitDialog) getDialog()).setCurrentNode( getNode() );
		// The dialog's current node is set only while the step builds its control, and the finally
		// clears it even when building throws.
		Control control;
		try
		{
			control = item.createControl( parent );
		}
		finally
		{
			((CommitDialog) getDialog()).setCurrentNode( null );
		}

		return control;
	}

	@Override
	public Control getOverrideControl()
	{
		Control control = item.getOverrideControl();
		// Falls back to the page default when the step offers none.
		return control != null ? control : super.getOverrideControl();
	}

	@Override
	public void onSelected()
	{
		((CommitDialog) getDialog()).onItemActivated( this );
	}

	@Override
	public void onDeselected()
	{
		((CommitDialog) getDialog()).onItemDeselected( this );
	}
}
