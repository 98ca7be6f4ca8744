/*
 * Formats each entry's timestamp with the injected formatter. java.util.Date reads the timestamp
 * as milliseconds since the epoch, so 0 gives the epoch instant.
 */
package talvatra;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public final class DateColumn
extends UpdateDetailsRenderer {
    private final DateFormatter dateFormatter;

    public DateColumn(@NotNull ColumnContext columnContext, @NotNull DateFormatter dateFormatter) {
        super(columnContext);
        this.dateFormatter = dateFormatter;
    }

    @NotNull
    @Override
    protected String getDescription(@NotNull TransactionEntry transactionEntry) {
        Date date = new Date(transactionEntry.getTimestamp());
        return this.dateFormatter.format(date);
    }
}
