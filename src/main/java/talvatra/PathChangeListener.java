/*
 * Refreshes an external path combo's drop-down as its text changes: the resolver's suggestions for
 * the typed text come first, then the field's base items. The update is posted to the display
 * thread and skipped when the list already matches or the control has been disposed.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class PathChangeListener implements EditorListener {
	final ExternalPathField panel;

	final ComboEditor editor;

	PathChangeListener(ExternalPathField panel, ComboEditor editor) {
		this.panel = panel;
		this.editor = editor;
	}

	@Override
	public void editorChanged(@NotNull Editor editor) {
		if (this.panel.externalPaths == null) {
			return;
		}

		String basePath = this.editor.getText();
		List externals = new ArrayList(this.panel.owner.resolver.getExternals(basePath));
		externals.addAll(this.panel.externalPaths);
		// Equal lists are left alone, so the items are not reset on every change.
		if (externals.equals(this.panel.getEditor().getItems())) {
			return;
		}
		Display display = this.editor.getControl().getDisplay();
		// Runs after the listener returns, so the combo is checked for disposal before its items
		// are set.
		display.asyncExec(() -> {
			if (!this.editor.getControl().isDisposed()) {
				this.editor.setItems(externals, basePath);
			}

		});
	}
}
