/*
 * Wraps one SourceGroup as a table row. The row tracks which of the group's candidate moves is
 * chosen and whether the row is checked. It renders that choice as a styled description of a move,
 * a rename, or both.
 */
package talvatra;

import java.util.Objects;

import com.miratra.talvatra.TextStyles;
import org.jetbrains.annotations.NotNull;

final class FilePairRow implements Labeled {

	private final SourceGroup pair;

	private MovePair selected;
	private boolean checked;

	public FilePairRow(final SourceGroup pair) {
		this.pair = pair;
		// Starts with the first candidate, so the group must hold at least one. MoveMatcher sorts
		// candidates by descending similarity, so this is the best match. Every row starts
		// checked.
		this.selected = pair.getCandidates().getFirst();
		this.checked = true;
	}

	@Override
	public String getLabel() {
		return pair.getTarget().getDisplayPath();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(final boolean checked) {
		this.checked = checked;
	}

	public SourceGroup getPair() {
		return pair;
	}

	public SvnTarget getFile() {
		return pair.getTarget();
	}

	public @NotNull MovePair getSelected() {
		return selected;
	}

	public void setSelected(final MovePair selected) {
		// Only a move from this group's own candidate list may be chosen.
		Assertions.check(pair.getCandidates().contains(selected));
		this.selected = selected;
	}

	public void describe(final DescriptionBuilder d) {
		final SvnTarget removed = selected.getSource();
		final SvnTarget removedParent = removed.getParent(true);
		final String removedName = removed.getName();

		final SvnTarget added = selected.getTarget();
		final SvnTarget addedParent = added.getParent(true);
		final String addedName = added.getName();

		// With equal file names, only the parent folder names are shown. If those are equal too,
		// for example a/x/F.java moved to b/x/F.java (both parents named x), the full parent
		// display paths are shown instead.
		if (Objects.equals(removedName, addedName)) {
			String removedPath = removedParent.getName();
			String addedPath = addedParent.getName();
			if (Objects.equals(removedPath, addedPath)) {
				removedPath = removedParent.getDisplayPath();
				addedPath = addedParent.getDisplayPath();
			}
			d.append(" moved from ", TextStyles.HINT);
			d.append(removedPath);
			d.append(" to " + addedPath, TextStyles.HINT);
		} else if (Objects.equals(removedParent, addedParent)) {
			d.append(removedName);
			d.append(" renamed to ", TextStyles.HINT);
			d.append(addedName);
		} else {
			d.append(removed.getName());
			d.append(" moved and renamed to ", TextStyles.HINT);
			d.append(added.getName());
		}
	}
}
