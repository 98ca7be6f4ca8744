package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * An operation that acts on a directory other than its item's own: the items below that directory
 * are covered by it.
 */
public interface ParentedOperation extends Operation {
    @NotNull SvnTarget getTarget();
}
