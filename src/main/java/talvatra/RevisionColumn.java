/*
 * Shows the entry count as decimal text, so 3 becomes "3". The column also allows multiple
 * selection.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class RevisionColumn
extends UpdateDetailsRenderer {
    public RevisionColumn(@NotNull ColumnContext columnContext) {
        super(columnContext);
    }

    @NotNull
    @Override
    protected String getDescription(@NotNull TransactionEntry transactionEntry) {
        return String.valueOf(transactionEntry.getEntryCount());
    }

    @Override
    public boolean allowsMultipleSelection() {
        return true;
    }
}
