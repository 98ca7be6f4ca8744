/*
 * Numeric column that shows a MovePair's similarity as a whole percentage and sorts by the raw
 * value.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

final class SimilarityColumn extends ColumnComparator<MovePair> {

    /**
     * Public so that SmartMoveComposer can name this column as the default sort column.
     */
    public static final String title = Messages.similarityColumn();

    public SimilarityColumn() {
        super(title);
    }

    @Override
    public String getText(final @NotNull MovePair row) {
        // Rounds down, and the 1e-9 nudge keeps 0.29 (stored as 28.999…% after multiplying) at 29%
        // instead of 28%. The value 0.9999 shows as 99%.
        return (int) Math.floor(row.getSimilarity() * 100 + 1e-9) + "%";
    }

    @Override
    public int compare(final @NotNull MovePair firstPair, final @NotNull MovePair secondPair, final boolean ascending) {
        return Comparators.applyOrder(
                Comparators.compare(firstPair.getSimilarity(), secondPair.getSimilarity()),
                ascending);
    }

    @Override
    public boolean isNumeric() {
        return true;
    }
}
