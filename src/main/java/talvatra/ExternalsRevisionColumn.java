/*
 * Shows each definition's pinned revision, or "HEAD" when none is pinned, and sorts the column
 * numerically.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The pinned-revision column of the svn:externals table: "HEAD" for definitions without one.
 */
final class ExternalsRevisionColumn extends LabelProvider<ExternalDefinition> {
    ExternalsRevisionColumn() {
        super("Revision");
    }

    @Override
    @NotNull
    public String getText(@NotNull ExternalDefinition row) {
        return row.getRevision() != null ? String.valueOf(row.getRevision()) : "HEAD";
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    @Override
    public int compare(@NotNull ExternalDefinition first, @NotNull ExternalDefinition second, boolean ascending) {
        // A missing revision counts as Long.MAX_VALUE. Ascending, revisions 5 and 12 therefore
        // come before HEAD.
        final long a = first.getRevision() != null ? first.getRevision() : Long.MAX_VALUE;
        final long b = second.getRevision() != null ? second.getRevision() : Long.MAX_VALUE;
        return Comparators.applyOrder(Long.compare(a, b), ascending);
    }
}
