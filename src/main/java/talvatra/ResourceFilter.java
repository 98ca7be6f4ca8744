package talvatra;

import org.jetbrains.annotations.NotNull;

public class ResourceFilter extends LatestVersionSelector {
    @Override
    public void resolveNode(@NotNull TreeNode rootNode) {
        TreeRow item = (TreeRow)rootNode.getItem();
        // Only rows at level 1 are resolved; other rows and rows without an item are skipped.
        if (item != null && item.getLevel() == 1) {
            super.resolveNode(rootNode);
        }
    }
}
