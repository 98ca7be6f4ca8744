package talvatra;

/**
 * Marks an operation that commits a change of an item under version control (not a mere notice).
 */
public interface VersionedChange {
}
