/*
 * Shows task progress in a container that holds two bars and displays one at a time. An unknown
 * total of zero selects the indeterminate bar; any other total selects the determinate bar.
 * setProgress must run on the SWT thread and requires 0 <= done <= total.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.jetbrains.annotations.NotNull;

public final class ProgressPanel {
	private final ProgressContainer container;
	private final ProgressBar determinateBar;
	private final ProgressBar indeterminateBar;

	public ProgressPanel(@NotNull Composite parent) {
		this.container = new ProgressContainer(parent);

		determinateBar = new ProgressBar(container, SWT.NONE);
		indeterminateBar = new ProgressBar(container, SWT.INDETERMINATE);

		WidgetFactory.initProgressBar(determinateBar);
	}

	@NotNull
	public Control getControl() {
		return container;
	}

	public boolean isDisposed() {
		return container.isDisposed();
	}

	public void setProgress(long done, long total) {
		SwtDisplay.checkSwtThread();
		Assertions.check(done >= 0);
		Assertions.check(total >= 0);
		Assertions.check(done <= total);

		// Calls that arrive after disposal are dropped rather than touching disposed widgets.
		if (container.isDisposed()) return;

		// Example: setProgress(0, 0) shows the indeterminate bar, while setProgress(3, 10) shows
		// the determinate bar and passes both values to WidgetFactory.
		if (total == 0) {
			container.showBar(indeterminateBar);
		} else {
			container.showBar(determinateBar);
			WidgetFactory.updateProgressBar(done, total, determinateBar);
		}
	}
}
