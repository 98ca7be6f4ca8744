/*
 * Pins the selected externals to the latest revision of their URLs. The lookup runs as a
 * RevisionUpdateTask through TaskRunner in a new SVN environment, and that task calls back into
 * toRevision and model. toRevision takes either a full URL or a path that the resolver can turn
 * into one.
 */
package talvatra;

import java.util.Set;

import org.apache.subversion.javahl.SubversionException;
import org.jetbrains.annotations.NotNull;

final class SetToLatestRevisionAction extends SelectionAction {
	private final RepositoryAccess repository;
	private final ExternalsResolver resolver;
	final TableModel model;
	private final Authentication parent;

	public SetToLatestRevisionAction(@NotNull RepositoryAccess repository, ExternalsResolver resolver, @NotNull TableModel model, @NotNull TableSelection selection, @NotNull Authentication parent) {
		super(selection);
		this.repository = repository;
		this.resolver = resolver;
		this.model = model;
		this.parent = parent;
		this.setLabel("Latest Revision");
		this.updateState();
	}

	@Override
	protected boolean isApplicable(@NotNull TableSelection selection) {
		if (!super.isApplicable(selection)) {
			return false;
		} else {
			// Needs at least one selected row.
			return selection.size() > 0;
		}
	}

	@Override
	protected void applyRevision(@NotNull TableSelection selection) {
		Set selected = selection.getSelectedItems();
		ActionContext ctx = this.repository.getEnvironmentFactory().createSvnEnvironment();
		// Each run creates its own SVN environment and hands the current selection to the task.
		TaskRunner.run(new RevisionUpdateTask(this, ctx, this.parent, selected), this.repository.getTaskContext(), this.getLabel(), true, true, this.parent);
	}

	final RepositoryUrl toRevision(String path) {
		// A strict parse comes first, and a path it rejects is resolved and then parsed with
		// parse.
		try {
			return RepositoryUrl.parseStrict(path);
		} catch (SubversionException e) {
			return RepositoryUrl.parse(this.resolver.resolvePath(path));
		}
	}
}
