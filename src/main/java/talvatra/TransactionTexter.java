/*
 * Styling hook for one entry; it returns true when it matched that entry.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

interface TransactionTexter {
    public boolean updateTexterByTransactionRevision(@NotNull DescriptionBuilder builder, @NotNull TransactionEntry entry);
}
