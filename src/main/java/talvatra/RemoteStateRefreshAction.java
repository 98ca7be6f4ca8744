/*
 * Refreshes remote state for chosen targets by applying queued changes per working copy on an
 * executor. create turns each target into recorded additions or removals for each selection that
 * matches it. perform groups those changes under working copy entries and runs one task per
 * grouped entry. It waits on a shared counter before finishing. The tasks share one flag, guarded
 * by synchronizing on its array, that records whether a remote apply succeeded.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.apache.subversion.javahl.SubversionException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteStateRefreshAction implements RefreshAction {
  private final Executor executor;
  private final Authentication authentication;
  private final RemoteStateOptions options;

  private final ChangeSet remoteStateSource;
  private final ChangeRecorder pendingPaths;

  /**
   * Returns null as soon as a matching selection has no node for a target. For a nested node, each
   * versioned node under it is recorded as removed. Otherwise the node's target is recorded as
   * added when force is set and as removed when it is not.
   */
  @Nullable
  public static RemoteStateRefreshAction create(ChangeSet remoteStateSource, List targets, boolean force, RemoteStateOptions options,
      @NotNull Executor executor, @NotNull Authentication authentication) {
    ChangeRecorder pendingPaths = new ChangeRecorder();

    for (Iterator it1 = targets.iterator(); it1.hasNext(); ) {
      SvnTarget target = (SvnTarget) it1.next();

      for (Iterator it = remoteStateSource.getSelections().iterator(); it.hasNext(); ) {
        NodeSelection cur = (NodeSelection) it.next();

        if (!cur.getConfig().getMatcher().matches(target, true)) {
          continue;
        }

        SvnNode node = cur.findNodeFor(target.getRepoPath());
        if (node == null) {
          return null;
        }

        if (cur.isNested(node)) {
          Set nestedPaths = new HashSet();
          collectNestedPaths(nestedPaths, node, cur);

          for (Iterator it2 = nestedPaths.iterator(); it2.hasNext(); ) {
            SvnTarget nestedTarget = (SvnTarget) it2.next();
            pendingPaths.onRemoved(nestedTarget);
          }
          continue;
        }
        if (force) {
          pendingPaths.onAdded(node.getTarget());
        } else {
          pendingPaths.onRemoved(node.getTarget());
        }
      }
    }

    return new RemoteStateRefreshAction(remoteStateSource, pendingPaths, options, executor, authentication);
  }

  /**
   * Selection entries are walked in reverse PathOrder.COMPARATOR order, and a queued entry is
   * removed once claimed. So each queued entry joins the group of the first entry in that order
   * whose path prefixes it. Queued entries under no entry are dropped.
   */
  public static List groupByEntry(WorkingCopySelection selection, Collection pathEntries, boolean force) {
    List queuedEntries = new ArrayList(pathEntries);

    List simpleEntries = CollectionUtil.sorted(selection.getEntries(), new Comparator<WorkingCopyEntry>() {
      @Override
      public int compare(WorkingCopyEntry o1, WorkingCopyEntry o2) {
        return -PathOrder.COMPARATOR.compare(o1.getPath(), o2.getPath());
      }
    });

    MultiMap grouped = MultiMap.create();

    for (Iterator it1 = simpleEntries.iterator(); it1.hasNext(); ) {
      WorkingCopyEntry simpleEntry = (WorkingCopyEntry) it1.next();
      MergeInfoPath simpleTargetPath = simpleEntry.getPath();

      SvnTarget simpleTarget = SvnTarget.of(selection.getRootPath(), simpleTargetPath);

      for (Iterator it = queuedEntries.iterator(); it.hasNext(); ) {
        PathSetEntry queuedEntry = (PathSetEntry) it.next();
        MergeInfoPath queuedPath = queuedEntry.getPath();
        Depth depth = queuedEntry.getDepth();

        if (queuedPath.startsWith(simpleTargetPath)) {
          grouped.put(simpleTarget, queuedEntry);
          it.remove();
        }

        // With force, a claimed FILES-depth entry also adds a FILES-depth entry for the group's
        // own path.
        if (force && queuedPath.startsWith(simpleTargetPath)) {
          if (depth == Depth.FILES) {
            grouped.put(simpleTarget, new PathSetEntry(simpleTargetPath, Depth.FILES));
          }
        }
      }
    }
    // Groups come out sorted by path in PathOrder.NATURAL order.
    return EntryGroup.listOf(MultiMap.copy(grouped, PathComparator.INSTANCE, new SortedMapFactory(PathOrder.NATURAL)));
  }

  private RemoteStateRefreshAction(ChangeSet remoteStateSource, ChangeRecorder pendingPaths,
      @NotNull RemoteStateOptions options, @NotNull Executor executor, @NotNull Authentication authentication) {
    this.authentication = authentication;
    this.remoteStateSource = remoteStateSource;
    this.pendingPaths = pendingPaths;
    this.options = options;
    this.executor = executor;
  }

  /**
   * Always returns null. The source is released in finally, even on the early return when there
   * are no working copies.
   */
  @Override
  public PropertyChange perform(OperationContext context, Repository repository, final CancelCheck cancelCheck) {
    repository.setText(Labels.translate("Refreshing remote state"));
    cancelCheck.setCancelable(true);

    try {
      final boolean[] applied = new boolean[]{false};
      final PendingCounter pending = new PendingCounter(0);
      WorkingCopyList selections = remoteStateSource.getWorkingCopies();
      if (selections == null) {
        return null;
      }
      for (Iterator it = selections.iterator(); it.hasNext(); ) {
        final WorkingCopySelection selection = (WorkingCopySelection) it.next();

        for (Iterator itG = groupByEntry(selection,
          pendingPaths.getChangesFor(selection.getRootPath()), options.isRecursive()).iterator(); itG.hasNext(); ) {
          final EntryGroup group = (EntryGroup) itG.next();

          for (Iterator it2 = group.entries.iterator(); it2.hasNext(); ) {
            final PathSetEntry entry = (PathSetEntry) it2.next();
            final MergeInfoPath path = group.target.getRepoPath();

            // The counter goes up before submitting and down in the task's finally, so awaitZero
            // returns only after every submitted task has ended, including one that threw.
            pending.increment();
            executor.execute(new Runnable() {
              @Override
              public void run() {
                try {
                  selection.applyChanges(path, Collections.singleton(entry), context, cancelCheck);

                  // The flag is read under the lock and is written only on success, so once a
                  // remote apply succeeds, tasks that start later skip the remote step.
                  boolean appliedLocal;
                  synchronized (applied) {
                    appliedLocal = applied[0];
                  }

                  if (options.isRetryEnabled() && !appliedLocal) {
                    boolean appliedInternal =
                      selection.applyToRemote(path, Collections.singleton(entry), context, cancelCheck);

                    if (appliedInternal) {
                      synchronized (applied) {
                        applied[0] = appliedInternal;
                      }
                    }
                  }
                } catch (SubversionException error) {
                  ErrorHandler.handle(error, authentication, LOG);
                } finally {
                  pending.decrement();
                }
              }
            });
          }
        }
      }
      // Waits for all tasks, then passes the combined flag to RefreshFinisher.
      pending.awaitZero();
      RefreshFinisher.finish(applied[0], options);
    } finally {
      remoteStateSource.release();
    }

    return null;
  }

  /**
   * Adds the target of each versioned entry whose status is not unversioned, absent or ignored;
   * for the other entries the callback returns false.
   */
  private static void collectNestedPaths(final Set paths, SvnNode root, NodeSelection selection) {
    selection.collect(root.getPath(), (entry, descendants, ancestors, parent) -> {
      NodeStatus status = entry.getStatus();
      if (!entry.isVersionedNode() || status == NodeStatus.UNVERSIONED || status == NodeStatus.ABSENT || status == NodeStatus.IGNORED) {
        return false;
      }

      paths.add(entry.getTarget());
      return true;
    });
  }
}
