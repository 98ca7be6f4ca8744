/*
 * Reacts to tree selection changes. When a group is selected, it walks first children down to a
 * leaf and selects that leaf's parent, or its grandparent when the leaf holds a path item. It
 * remembers the node it last selected so that the same node is not selected again.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

import talvatra.TreeModel.Result;
import talvatra.TreeModel.TreeNode;

public class LatestVersionSelector implements SelectionListener {
  private Result lastSelected;

  public LatestVersionSelector() {
  }

  @Override
  public void selectionChanged(@NotNull TreeControl control) {
    final Result result = (Result) control.getSelected();
    if (result != null && result.isGroup()) {
      // Follows first children down to the first result that is not a group.
      Result first = unwrapFirst(result);
      if (first.getItem() instanceof PathItem) {
        // A path item takes one extra step up, so the later resolveNode call yields the path
        // item's grandparent.
        first = resolveNode(first);
      }
      final Result node = resolveNode(first);
      // Skips the select call when the target equals the node chosen last time.
      if (lastSelected == null || !lastSelected.equals(node)) {
        // Nothing is selected when first has no parent at this point.
        if (first.getParent() != null) {
          control.select(node, true);
          lastSelected = node;
        }
      }
    }
  }

  @NotNull
  private static Result unwrapFirst(@NotNull Result result) {
    if (result.isGroup()) {
      return unwrapFirst((Result) result.getChildren().getFirst());
    } else {
      return result;
    }
  }

  // Returns the parent of the given node, which must exist.
  @NotNull
  public Result resolveNode(TreeNode treeNode) {
    return (Result) Assertions.notNull(treeNode.getParent());
  }
}
