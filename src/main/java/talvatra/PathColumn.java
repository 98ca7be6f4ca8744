/*
 * Icon column that names the entry's repository root and its location path.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class PathColumn
extends ColumnStyle {
    public PathColumn(ColumnContext columnContext, boolean withIcon, int scale) {
        super(columnContext, withIcon, scale);
    }

    @NotNull
    @Override
    protected String getDescription(@NotNull TransactionEntry transactionEntry) {
        // A missing root URL shows as "?". A non-root location path such as "/a/b" is appended as
        // ":a/b", because substring(1) drops its first character. A null or root location adds
        // nothing.
        return (transactionEntry.getRoot().getUrl() != null ? Strings.toDisplayString(transactionEntry.getRoot().getUrl()) : "?") + (transactionEntry.getLocation() == null || transactionEntry.getLocation().isRoot() ? "" : ":" + transactionEntry.getLocation().getPath().substring(1));
    }
}
