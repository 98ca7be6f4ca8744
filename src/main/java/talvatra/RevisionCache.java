package talvatra;

/**
 * The revisions read from the project's repository, as views get them from their context.
 */
public interface RevisionCache {
}
