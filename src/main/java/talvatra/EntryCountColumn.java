/*
 * Gives the noun for an entry count: exactly 1 yields "entry", and any other count, including 0,
 * yields "entries".
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class EntryCountColumn
extends UpdateDetailsRenderer {
    public EntryCountColumn(@NotNull ColumnContext columnContext) {
        super(columnContext);
    }

    @NotNull
    @Override
    protected String getDescription(@NotNull TransactionEntry transactionEntry) {
        return transactionEntry.getEntryCount() == 1 ? "entry" : "entries";
    }
}
