/*
 * Description column whose suggestion text is the added file's display path. Its styled
 * description comes from FilePairRow.describe.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

final class SuggestionColumn extends DescriptionColumn<FilePairRow> {

	public SuggestionColumn() {
		super("Suggestion");
	}

	@Override
	protected String getSuggestion(@NotNull final FilePairRow row) {
		return row.getLabel();
	}

	@Override
	public void describe(@NotNull final FilePairRow row, @NotNull final DescriptionBuilder d) {
		row.describe(d);
	}
}
