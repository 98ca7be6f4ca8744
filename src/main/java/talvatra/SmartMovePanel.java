/*
 * Dialog that wraps a SmartMoveComposer. It fills the table with the given groups when its control
 * is created. onLoad collects the checked moves. If those moves reuse a source, the conflict is
 * reported and super.onLoad is skipped. getResult stays null until a collection succeeds.
 */
package talvatra;

import java.util.Set;
import java.util.concurrent.Executor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class SmartMovePanel extends SmartPanel {
	private final SmartMoveComposer content;
	private final Set<SourceGroup> sources;
	private final ClientContext messages;
	private Set<MovePair> result;

	public SmartMovePanel(final Set<SourceGroup> sources, final Session session, final ResultSink operationSink,
						  final EnvironmentFactory envFactory, final GlobalSettings settings, final FileCache fileCache,
						  final Executor executor, final ClientContext messages) {
		super(SWT.DIALOG_TRIM | SWT.RESIZE, "suSmartMove", messages);
		this.sources = sources;
		this.messages = messages;

        // The table's preferred width is 400 pixels.
        this.content = new SmartMoveComposer(400, session, operationSink, envFactory, settings, fileCache, executor, messages);
		this.setTitle(Messages.smartMoveTitle());
	}

	@Override
	protected @NotNull Control createControl(@NotNull final Composite composite) {
		final Control control = content.createControl(null, composite);
		// setPairs needs the table, which exists only after createControl.
		content.setPairs(sources);
		return control;
	}

	@Override
	protected void onLoad() {

		try {
			result = content.collectSelected();
		} catch (final ConflictException e) {
			ErrorReporter.report(e, messages);
			// The result keeps its previous value, and the base class's onLoad is not reached.
			return;
		}

		super.onLoad();
	}

	public Set<MovePair> getResult() {
		return result;
	}
}
