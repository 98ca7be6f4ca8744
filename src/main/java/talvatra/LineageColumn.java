/*
 * Column that ranks each row by how many alternative candidates its group has beyond the chosen
 * one. For example, three candidates rank 2.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LineageColumn extends ColumnBase<FilePairRow> {
	public LineageColumn() {
		super(Messages.lineageColumn());
	}

	@Override
	public @Nullable String getText(@NotNull final FilePairRow row) {
    	// A group with a single candidate has no alternatives, so its cell stays blank.
    	if (row.getPair().getCandidates().size() <= 1) {
    		return null;
    	}
    	return super.getText(row);
    }

    @Override
	protected long getRankValue(final FilePairRow row) {
    	return row.getPair().getCandidates().size() - 1;
    }
}
