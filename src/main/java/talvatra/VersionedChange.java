package talvatra;

/**
 * Marks an operation for which CommitDialog asks the empty-message question already while the
 * changes are collected. The plainly scheduled changes are not such operations: for them the
 * question comes when the user finishes with an empty message (FinalStep).
 */
public interface VersionedChange {
}
