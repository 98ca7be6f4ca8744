package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * What a changelist is made from: its name, whether it is an SVN changelist, whether it is the
 * default list of the view.
 */
public record ChangelistSpec(@NotNull String name, boolean svnChangelist, boolean defaultList) {
}
