/*
 * Background step of Latest Revision that looks up the current revision for each selected
 * external's URL. It returns a change that writes back only the revisions that differ and then
 * reselects those rows.
 */
package talvatra;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class RevisionUpdateTask extends SvnOperation {
	final Set selected;
	final SetToLatestRevisionAction owner;

	RevisionUpdateTask(SetToLatestRevisionAction owner, ActionContext ctx, Authentication parent, Set selected) {
		this.owner = owner;
		this.selected = selected;
		super(ctx, parent);
	}

	@Override
	protected PropertyChange createResult(OperationContext oc, Repository repository, CancelCheck cancelCheck) {
		Map map = new HashMap();
		for (ExternalDefinition item : (Set<ExternalDefinition>) this.selected) {
			Long itemRevision = item.getRevision();
			// Each URL is resolved against the repository. A null revision, or one that differs,
			// is recorded: pinned 120 with latest 125 becomes 125.
			long revision = oc.resolve(this.owner.toRevision(item.getUrl())).getRevision();
			if (itemRevision == null || itemRevision != revision) {
				map.put(item, revision);
			}
		}

		// The items are changed only when the returned change is applied, which then refreshes the
		// table and selects just the changed rows.
		return ignored -> {
			for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
				((ExternalDefinition) entry.getKey()).setRevision((Long) entry.getValue());
			}

			this.owner.model.getItems().fireChanged();
			this.owner.model.getSelectionModel().select(map.keySet());
		};
	}
}
