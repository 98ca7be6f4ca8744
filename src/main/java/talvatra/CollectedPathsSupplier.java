/*
 * Gathers the repository paths touched by the selected commit items: each item's own path, plus
 * its original path when the operation has one, with the HashSet dropping duplicates. get returns
 * this set, so the class can serve as a Supplier.
 */
package talvatra;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

final class CollectedPathsSupplier
        implements Supplier
{
  final FilterContext context;

  CollectedPathsSupplier(FilterContext context)
  {
    this.context = context;
  }

  /**
   * Unselected items contribute nothing, and an empty item model gives an empty set.
   */
  public Set collectPaths()
  {
    Set paths = new HashSet();
    for (CommitItem item : (List<CommitItem>) context.itemModel.getItems()) {
      if (item.isSelected()) {
        Operation op = item.getChange();
        paths.add(op.getRef().getRepoPath());
        RepoPath originalPath = op.getOriginalPath();
        if (originalPath != null)
          paths.add(originalPath);
      }
    }
    return paths;
  }

  @Override
  public Object get()
  {
    return collectPaths();
  }
}
