package talvatra;

/**
 * What a commit does with a planned item: commit its change, or commit it as deleted.
 */
public enum OperationKind {
    COMMIT, DELETE
}
