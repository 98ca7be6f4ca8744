/*
 * Runs the inherited latest-version resolution only for rows at level 1. Nodes at any other level
 * are returned unchanged.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

import talvatra.TreeModel.Result;
import talvatra.TreeModel.TreeNode;

public class ResourceFilter extends LatestVersionSelector {
    @Override
    public Result resolveNode(@NotNull TreeNode rootNode) {
        TreeRow item = (TreeRow)rootNode;
        if (item != null && item.getLevel() == 1) {
            return super.resolveNode(rootNode);
        }
        return (Result) rootNode;
    }
}
