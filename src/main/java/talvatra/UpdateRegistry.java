/*
 * Keeps the update entries found per repository source and a merged, ordered list across all
 * sources. putUpdates converts raw entries, stores them newest first per source and rebuilds the
 * merged list; removeSource drops a source and filters it out of the merged list. Both recompute
 * the multiple-sources and downloadable flags. Every public method synchronizes on the registry.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

final class UpdateRegistry {
  /**
   * Per source, the entries sorted newest first; getLatestTimestamp relies on that order.
   */
  private final Map updatesBySource = new HashMap();
  /**
   * Per source, the repository URL last passed to putUpdates.
   */
  private final Map contextsBySource = new HashMap();
  /**
   * Merged list ordered by descending priority, then source key, then descending timestamp;
   * putUpdates rebuilds it in full.
   */
  private List sortedUpdates;
  /**
   * True when at least two sources have a non-empty list.
   */
  private boolean hasMultipleSources;
  /**
   * True when any stored entry has a download URL.
   */
  private boolean hasDownloadableUpdates;

  public UpdateRegistry() {
  }

  public synchronized Set getSources() {
    // Unmodifiable view of the map's key set, so later changes to the map show through it.
    return Collections.unmodifiableSet(updatesBySource.keySet());
  }

  public synchronized boolean hasMultipleSourcesFlag() {
    return hasMultipleSources;
  }

  @Nullable
  public synchronized List getSortedUpdates() {
    // Null rather than an empty list when no source is registered.
    if (updatesBySource.isEmpty()) {
      return null;
    }

    if (sortedUpdates == null) {
      sortedUpdates = new ArrayList();
    }

    return sortedUpdates;
  }

  @Nullable
  public synchronized List getUpdates(RepositoryTarget source) {
    final List updates = (List) updatesBySource.get(source);
    // Null for an unknown source; a known source with no entries gives an empty list.
    return updates == null ? null : Collections.unmodifiableList(updates);
  }

  public synchronized void removeSource(RepositoryTarget sourceRepo) {
    updatesBySource.remove(sourceRepo);
    contextsBySource.remove(sourceRepo);
    // Filtering keeps the merged order of the remaining entries, so no re-sort is needed.
    if (sortedUpdates != null) sortedUpdates.removeIf(u -> ((TransactionEntry) u).getSource().equals(sourceRepo));
    hasMultipleSources = countsMultipleSources(updatesBySource);
    hasDownloadableUpdates = hasAnyDownloads(updatesBySource);
  }

  public synchronized void putUpdates(RepositoryTarget source,
                                      List rawTreeEntries,
                                      RepositoryUrl repositoryUrl,
                                      EventBus eventBus) {
    final ArrayList updates = new ArrayList();
    for (final Iterator i = rawTreeEntries.iterator(); i.hasNext(); ) {
      final RawEntry rawUpdate = (RawEntry) i.next();
      final TransactionEntry update = TransactionEntry.create(rawUpdate, source, repositoryUrl, eventBus);
      // Raw entries for which TransactionEntry.create returns null are dropped.
      if (update != null) {
        updates.add(update);
      }
    }

    // Sort from younger version to older.
    Collections.sort(updates, (Comparator<TransactionEntry>) (o1, o2) -> -Comparators.compare(o1.getTimestamp(), o2.getTimestamp()));

    contextsBySource.put(source, repositoryUrl);
    // Putting a source again replaces its earlier list and URL.
    updatesBySource.put(source, updates);

    // NB: Collect sorted updates over all source

    sortedUpdates = new ArrayList();

    // The merged list is gathered from every source, not only the one just added, and then sorted
    // as a whole.
    for (final Iterator i = updatesBySource.keySet().iterator(); i.hasNext(); ) {
      final RepositoryTarget currentSource = (RepositoryTarget) i.next();
      final List someUpdates = (List) updatesBySource.get(currentSource);
      sortedUpdates.addAll(someUpdates);
    }

    // Sort by decreasing priority, then by source and by timestamp.

    Collections.sort(sortedUpdates, (Comparator<TransactionEntry>) (o1, o2) -> {
      final int cmp = -Comparators.compare(o1.getPriority(), o2.getPriority());
      if (cmp != 0) {
        return cmp;
      }

      if (!Objects.equals(o1.getSource(), o2.getSource())) {
        // Example: two entries of priority 5 from sources keyed "a" and "b" put the "a" entry
        // first; within one source, newer timestamps come first.
        return Comparators.compare((Comparable) o1.getSource().getKey(), (Comparable) o2.getSource().getKey());
      }

      return -Comparators.compare(o1.getTimestamp(), o2.getTimestamp());
    });

    hasMultipleSources = countsMultipleSources(updatesBySource);
    hasDownloadableUpdates = hasAnyDownloads(updatesBySource);
  }

  public synchronized RepositoryUrl getContext(RepositoryTarget source) {
    return (RepositoryUrl) contextsBySource.get(source);
  }

  public synchronized long getLatestTimestamp(RepositoryTarget source) {
    final List updates = (List) updatesBySource.get(source);
    // 0 for an unknown or empty source; otherwise the first entry, which is the newest because of
    // the per-source sort.
    return updates == null || updates.isEmpty() ? 0 : ((TransactionEntry) updates.getFirst()).getTimestamp();
  }

  /**
   * Example: source A with three entries and source B with none count as one source, so the result
   * is false.
   */
  private static boolean countsMultipleSources(Map updatesBySource) {
    int count = 0;
    for (final Iterator i = updatesBySource.keySet().iterator(); i.hasNext(); ) {
      final RepositoryTarget source = (RepositoryTarget) i.next();
      final List updates = (List) updatesBySource.get(source);
      if (updates.size() > 0) {
        count++;
      }
    }

    return count > 1;
  }

  /**
   * Returns at the first entry that has a download URL; empty lists are skipped.
   */
  private static boolean hasAnyDownloads(Map updatesBySource) {
    for (final Iterator i = updatesBySource.keySet().iterator(); i.hasNext(); ) {
      final RepositoryTarget source = (RepositoryTarget) i.next();
      final List updates = (List) updatesBySource.get(source);
      if (updates.isEmpty()) {
        continue;
      }

      for (final Iterator j = updates.iterator(); j.hasNext(); ) {
        final TransactionEntry update = (TransactionEntry) j.next();
        if (update.getDownloadUrl() == null) {
          continue;
        }

        return true;
      }
    }

    return false;
  }
}
