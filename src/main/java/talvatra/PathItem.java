package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A path changed by a transaction, relative to the repository root; as a revision item, its URL at
 * the transaction's revision.
 */
public final class PathItem implements RevisionRef {
    private final RepoPath path;
    private final char action;
    private final TransactionEntry transactionEntry;

    public PathItem(@NotNull RepoPath path, char action, @NotNull TransactionEntry transactionEntry) {
        this.path = path;
        this.action = action;
        this.transactionEntry = transactionEntry;
    }

    @NotNull
    public TransactionEntry getTransactionEntry() {
        return transactionEntry;
    }

    @Override
    @NotNull
    public RepositoryUrl getUrl() {
        return transactionEntry.urlOf(path);
    }

    @Override
    @NotNull
    public NodeInfo getInfo() {
        return transactionEntry.getInfo();
    }

    /** A changed path shows the status icon of its change. */
    @NotNull
    public IconMode getIconMode() {
        return IconMode.STATUS;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    /** Paths are taken from the repository root. */
    public boolean isRooted() {
        return true;
    }

    /** A (added), M (modified), D (deleted) or R (replaced). */
    public char getAction() {
        return action;
    }

    @NotNull
    public NodeKind getStatus() {
        return switch (action) {
            case 'A' -> NodeKind.ADDED;
            case 'D' -> NodeKind.DELETED;
            case 'R' -> NodeKind.REPLACED;
            default -> NodeKind.MODIFIED;
        };
    }

    @Override
    public String toString() {
        return action + " /" + path.asString();
    }
}
