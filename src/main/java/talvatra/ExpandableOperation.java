package talvatra;

/**
 * Marks an operation on a directory that carries everything below it, so a commit plan drops the
 * items under it.
 */
public interface ExpandableOperation extends Operation {
}
