/*
 * Shows the branch of a transaction entry. It gives empty text when the entry has no location or
 * no branch info, "trunk" for a trunk branch, and otherwise the branch's own name.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class BranchColumn
extends UpdateDetailsRenderer {
    public BranchColumn(@NotNull ColumnContext columnContext) {
        super(columnContext);
    }

    @NotNull
    @Override
    protected String getDescription(@NotNull TransactionEntry transactionEntry) {
        if (transactionEntry.getLocation() == null) {
            return "";
        }
        BranchInfo branchInfo = transactionEntry.getBranchInfo();
        if (branchInfo == null) {
            return "";
        }
        if (branchInfo.getKind() == BranchKind.TRUNK) {
            return "trunk";
        }
        return branchInfo.getName();
    }
}
