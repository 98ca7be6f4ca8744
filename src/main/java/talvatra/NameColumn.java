/*
 * Icon column showing the name of the entry's origin. String.valueOf turns a null name into the
 * text "null". The column also allows multiple selection.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class NameColumn
extends ColumnStyle {
    public NameColumn(ColumnContext columnContext, boolean withIcon, int scale) {
        super(columnContext, withIcon, scale);
    }

    @NotNull
    @Override
    protected String getDescription(@NotNull TransactionEntry transactionEntry) {
        return String.valueOf(transactionEntry.getOrigin().getName());
    }

    @Override
    public boolean allowsMultipleSelection() {
        return true;
    }
}
