/*
 * Table column that shows and sorts credential entries by their last-used date, formatted with the
 * supplied DateFormat. The Object overloads cast to CredentialEntry and forward to the typed
 * methods.
 */
package talvatra;

import java.text.DateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

final class LastUsedAtColumn extends ColumnComparator {
    private final DateFormat dateFormat;

    public LastUsedAtColumn(@NotNull final DateFormat dateFormat) {
        super(CredentialsLabels.getLastUsedAtLabel());
        this.dateFormat = dateFormat;
    }

    public String formatValue(@NotNull final CredentialEntry entry) {
        Date lastUsed = entry.getLastUsed();
        // An entry with no last-used date yields null instead of a formatted string.
        return lastUsed == null ? null : this.dateFormat.format(lastUsed);
    }

    public int compareValues(@NotNull final CredentialEntry first, @NotNull final CredentialEntry second, final boolean ascending) {
        // compareDates takes no order flag and always gives the ascending result, and applyOrder
        // then applies the ascending flag.
        return Comparators.applyOrder(this.compareDates(first, second), ascending);
    }

    private int compareDates(final CredentialEntry first, final CredentialEntry second) {
        Date firstDate = first.getLastUsed();
        Date secondDate = second.getLastUsed();
        // When both dates are present they are compared by their millisecond values. If either is
        // null, Comparators.compareNullable alone decides the order.
        return firstDate != null && secondDate != null ? Comparators.compareLongs(firstDate.getTime(), secondDate.getTime()) : Comparators.compareNullable(firstDate, secondDate);
    }

    @Override
    public String formatValue(@NotNull final Object entry) {
        return this.formatValue((CredentialEntry) entry);
    }

    @Override
    public int compareValues(@NotNull final Object first, @NotNull final Object second, final boolean ascending) {
        return this.compareValues((CredentialEntry) first, (CredentialEntry) second, ascending);
    }
}
