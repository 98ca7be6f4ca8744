package talvatra;

/**
 * What the Transactions columns ask about an entry.
 */
public interface ColumnContext {
    RevisionKind getKind(TransactionEntry entry);

    boolean isSelectable(TransactionEntry entry);

    boolean isRelevant(TransactionEntry entry);
}
