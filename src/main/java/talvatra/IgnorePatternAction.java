/*
 * Ignores selected working copy items, after a confirmation or through a dialog that proposes a
 * glob pattern built from the items' names. Entry selections always get a confirmation, and its
 * text warns when a directory is included. Node selections that contain a directory get a
 * confirmation. Those with files only go straight to ignoreFiles, which opens the pattern dialog
 * seeded by buildIgnorePattern.
 */
package talvatra;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IgnorePatternAction extends TreeOperation {
	private final GlobalSettings settings;

	@Nullable
	public static String buildIgnorePattern(List targets) {
		List predicates = new ArrayList();
		boolean firstPass = true;
		for (SvnTarget target : (List<SvnTarget>) targets) {
			String basename = target.getName();
			if (firstPass) {
				// collect a "*.ext" glob for every dot of the first name
				for (int pointPos = basename.indexOf('.'); pointPos >= 0; pointPos = basename.indexOf('.', pointPos + 1)) {
					String stringGlob = "*" + basename.substring(pointPos);
					predicates.add(new WildcardPattern(stringGlob));
				}
			} else {
				// keep only the globs that match every further name
				Iterator iterator = predicates.iterator();

				while (iterator.hasNext()) {
					Predicate predicate = (Predicate) iterator.next();
					if (!predicate.test(basename)) {
						iterator.remove();
					}
				}
			}

			firstPass = false;
		}

		if (predicates.isEmpty()) {
			return null;
		} else {
			// The first glob left is the longest common suffix, returned in its string form.
			return ((Predicate) predicates.getFirst()).toString();
		}
	}

	public IgnorePatternAction(@NotNull MainView tree, @NotNull GlobalSettings settings, @NotNull WorkingCopy workingCopy) {
		super(tree, workingCopy);
		this.settings = settings;
		this.updateState();
	}

	@Override
	protected boolean isEnabledFor(OperationNodes nodes, NodeSelection selection) {
		// Enabled when any node meets the node condition. Otherwise it needs a non-empty selection
		// whose entries all meet the entry condition.
		return nodes.anyMatch(IgnoreFilters.NODE_CONDITION) ? true : (!selection.isEmpty() ? selection.allMatch(IgnoreFilters.ENTRY_CONDITION) : false);
	}

	@Override
	protected void performOnEntries(MainView tree, NodeSelection selection) {
		List items = NodeUtil.getItems(selection.getEntries());
		boolean multipleNodes = items.size() > 1;
		// A selection with a directory gets a warning instead of the pattern description, and the
		// flag for more than one item goes to the text lookups.
		String description = containsDirectory(items) ? IgnoreTexts.getDirectoryWarning(multipleNodes) : IgnoreTexts.getPatternDescription(this.settings);
		ConfirmationDialog confirmation = new ConfirmationDialog(null, IgnoreTexts.getTitle(), IgnoreTexts.getQuestion(multipleNodes), description, IgnoreTexts.getIgnoreButtonLabel(), false, workingCopy.getParentWindow());
		confirmation.show(new IgnoreEntriesRunnable(this, items));
	}

	@Override
	protected void performOnSelection(MainView tree, OperationNodes nodes) {
		List nodesList = nodes.getNodes();
		if (containsDirectory(nodesList)) {
			ConfirmationDialog confirmation = new ConfirmationDialog(null, IgnoreTexts.getTitle(), IgnoreTexts.getDirectoryQuestion(), IgnoreTexts.getDirectoryDescription(), IgnoreTexts.getIgnoreButtonLabel(), false, workingCopy.getParentWindow());
			confirmation.show(new IgnoreNodesRunnable(this, nodesList));
		} else {
			// Files only: no confirmation, straight to the pattern dialog.
			this.ignoreFiles(nodesList);
		}
	}

	final void ignoreFiles(List nodes) {
		List items = NodeUtil.getTargets(nodes, false, true);
		// The proposed pattern may be null when the names share no glob.
		IgnorePatternDialog dialog = new IgnorePatternDialog(buildIgnorePattern(items), workingCopy.getParentWindow());
		dialog.show(new IgnorePatternRunnable(this, items, dialog));
	}

	static LocalizedString createIgnoreLabel() {
		return Messages.get("Ignore");
	}

	private static boolean containsDirectory(Collection nodes) {
		for (Item item : (Collection<Item>) nodes) {
			SvnNode node = item.getTree().getNode(item.getPath());
			// A node missing from its tree is skipped. The file system is checked for each node
			// until the first directory is found.
			if (node == null || !Files.isDirectory(node.getTarget().getPath())) {
				continue;
			}

			return true;
		}

		return false;
	}
}
