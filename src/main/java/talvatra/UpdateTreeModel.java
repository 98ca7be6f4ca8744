/*
 * Tells a tree view how to expand and order update items. A node's value decides its children:
 * revision groups and update descriptions yield sub-groups followed by entries, transaction
 * entries yield their path items sorted by PathItemComparator, and path items are leaves. compare
 * orders nodes by the kind of their value and, within a kind, by revision or path.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UpdateTreeModel implements TreeModel {
  private static final PathItemComparator comparator = new PathItemComparator();

  public UpdateTreeModel() {
  }

  @Override
  @NotNull
  public List getChildren(@NotNull TreeNode node) {
    final Result result = (Result) node;
    final Object item = result.getValue();
    if (item instanceof RevisionGroup) {
      RevisionGroup revisionGroup = (RevisionGroup) item;
      return collectChildren(revisionGroup);
    }

    if (item instanceof UpdateDescription) {
      // A description without an update group gets an empty list from collectChildren.
      RevisionGroup group = ((UpdateDescription) item).getUpdate();
      return collectChildren(group);
    }

    if (item instanceof TransactionEntry) {
      TransactionEntry entry = (TransactionEntry) item;
      List sorted = CollectionUtil.sorted(entry.getChildren(), new PathItemComparator());
      // Copied into a new ArrayList, so the caller receives a list of its own.
      return new ArrayList<>(sorted);
    }

    if (item instanceof PathItem) {
      return Collections.emptyList();
    }

    // Any other value type is rejected with InvalidRangeException.
    throw new InvalidRangeException();
  }

  @Override
  @NotNull
  public TreeNode createNode(@NotNull Object item) {
    return new Result(item);
  }

  @Override
  public boolean setValue(@NotNull TreeNode node, @NotNull Object item) {
    final Result result = (Result) node;
    final Object old = result.getValue();
    // Identity, not equals: an equal but distinct item is still stored and reported as a change.
    if (old == item) {
      return false;
    }

    result.setValue(item);
    return true;
  }

  @Override
  public int compare(@NotNull TreeNode node, @NotNull Object otherItem) {
    final Result result = (Result) node;

    final Object itemValue = result.getValue();

    if (itemValue instanceof RevisionGroup) {
      // A group node sorts before any item that is not a group; two groups compare by revision in
      // ascending order.
      if (otherItem instanceof RevisionGroup) {
        RevisionGroup my = (RevisionGroup) itemValue;
        RevisionGroup their = (RevisionGroup) otherItem;
        return Comparators.compare((Comparable) my.getRevision(), (Comparable) their.getRevision());
      } else {
        return -1;
      }
    }

    if (itemValue instanceof TransactionEntry) {
      if (otherItem instanceof TransactionEntry) {
        TransactionEntry my = (TransactionEntry) itemValue;
        TransactionEntry their = (TransactionEntry) otherItem;
        // Entries sort by revision number in descending order; an entry comes before a path item
        // and after anything else.
        return -1 * Comparators.compare(my.getRevisionInfo().getNumber(), their.getRevisionInfo().getNumber());
      }
      if (otherItem instanceof PathItem) {
        return -1;
      }
      return 1;
    }

    if (itemValue instanceof PathItem) {
      if (otherItem instanceof PathItem) {
        PathItem my = (PathItem) itemValue;
        PathItem their = (PathItem) otherItem;
        // Path items use the reversed PathItemComparator order and come after anything that is not
        // a path item.
        return -1 * comparator.compare(my, their);
      }
      return 1;
    }

    if (itemValue instanceof String) {
      // A string node sorts before any other item.
      return -1;
    }

    throw new InvalidRangeException();
  }

  private static List collectChildren(@Nullable RevisionGroup revision) {
    List result = new ArrayList();
    if (revision == null) {
      return result;
    }
    // Sub-groups come before the group's own entries.
    result.addAll(revision.getChildren());
    result.addAll(revision.getEntries());
    return result;
  }
}
