package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Applies the {@link ThemeApplier} to widgets when {@link SWT#Skin} events occur.
 */
public final class ThemeInstaller
{
	private final Display display;
	private ThemeApplier themer;

	// applies the theme to every widget that gets skinned
	public ThemeInstaller(@NotNull Display display)
	{
		this.display = display;

		// Registered at construction but does nothing until setThemer runs. The field is read once
		// per event.
		display.addListener(SWT.Skin, event ->
		{
			final var themer = this.themer;
			if(themer != null)
				themer.applyTheme(event.widget);
		});
	}

	public void setThemer(@NotNull ThemeApplier themer)
	{
		// A themer can be set only once.
		Assertions.check(this.themer == null);
		this.themer = themer;
		// initDisplay must come before reskinning, because the Skin events it triggers need the
		// display.
		themer.initDisplay(this.display);
		reskinShells();
	}

	private void reskinShells()
	{
		final var shells = display.getShells();
		for(var shell : shells)
			shell.reskin(SWT.ALL);
	}
}
