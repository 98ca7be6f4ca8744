package talvatra;

import java.util.function.Predicate;

import org.apache.subversion.javahl.types.Status;

/**
 * Which selected items the Ignore command applies to: unversioned ones.
 */
public final class IgnoreFilters {
    /** An unversioned item of the working-copy model. */
    public static final Predicate<Item> NODE_CONDITION = item -> item instanceof SvnNode node && node.getStatus() == NodeStatus.UNVERSIONED;
    /** An unversioned entry of a file list. */
    public static final Predicate<Status> ENTRY_CONDITION = status -> StatusKind.of(status) == StatusKind.UNVERSIONED;

    private IgnoreFilters() {
    }
}
