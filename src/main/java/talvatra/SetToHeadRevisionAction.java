/*
 * Clears the pinned revision of the selected externals so they follow HEAD, then refreshes the
 * table and selects only the rows it changed. It is enabled only when at least one selected row
 * has a revision set.
 */
package talvatra;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class SetToHeadRevisionAction extends SelectionAction {
	private final TableModel model;

	public SetToHeadRevisionAction(@NotNull TableModel model, @NotNull TableSelection selection) {
		super(selection);
		this.model = model;
		this.setLabel("HEAD");
		this.updateState();
	}

	@Override
	protected boolean isApplicable(@NotNull TableSelection selection) {
		if (!super.isApplicable(selection)) {
			return false;
		}
		// One pinned row is enough to enable the action, and unpinned rows in the selection are
		// left as they are.
		for (ExternalDefinition item : (Set<ExternalDefinition>) selection.getSelectedItems()) {
			if (item.getRevision() != null) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void applyRevision(@NotNull TableSelection selection) {
		Set selected = selection.getSelectedItems();
		Set changed = new HashSet();
		for (ExternalDefinition item : (Set<ExternalDefinition>) selected) {
			if (item.getRevision() == null) {
				continue;
			}

			item.setRevision(null);
			changed.add(item);
		}

		this.model.getItems().fireChanged();
		// Only rows whose revision was cleared end up selected.
		this.model.getSelectionModel().select(changed);
	}
}
