/*
 * Pattern filter that tests each row by the name of its added target file, with fuzzy matching set
 * by the flag.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

class TargetNameColumn extends PatternFilterBase<FilePairRow> {
	TargetNameColumn(final SmartMoveComposer composer, final boolean fuzzyMatching) {
		super(fuzzyMatching);
	}

	@Override
    public String getName(@NotNull final FilePairRow row) {
		return row.getFile().getName();
	}
}
