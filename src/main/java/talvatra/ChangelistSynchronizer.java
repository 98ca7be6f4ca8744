/*
 * Keeps Subversion changelists and the cached changelist model in step. applyChangelist moves a
 * set of targets into one changelist or out of all of them, and removeChangelists drops SVN
 * changelist membership. syncChangelists walks a working copy's tree, rebuilds each cached
 * changelist's file set and issues the SVN calls needed to match. All three refuse to run on the
 * SWT thread and hold the cache's operation lock for their whole update. Only syncChangelists also
 * takes the data lock, and only around its cache reads and writes, so its SVN calls run outside
 * it.
 */
package talvatra;

import com.miratra.q.core.prop.BooleanProp;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangelistSynchronizer {
  private static final @NotNull Logger LOG = LoggerFactory.getLogger("talvatra.file.scan");
  private static final @NotNull BooleanProp useStatusChangelists = new ChangelistDataProperty();

  private final @NotNull ChangelistCacheProvider changelistCacheProvider;
  private final @NotNull ModelProvider modelProvider;

  public ChangelistSynchronizer(ChangelistCacheProvider changelistCacheProvider, ModelProvider modelProvider) {
    this.changelistCacheProvider = changelistCacheProvider;
    this.modelProvider = modelProvider;
  }

  /**
   * Returns the targets found in some model and not excluded, whether or not they are versioned;
   * only the versioned ones are sent to the client. A null changelist name removes the matched
   * paths from their changelists instead of adding them.
   */
  public Set<SvnTarget> applyChangelist(@Nullable String targetChangelist, Set<SvnTarget> targets, boolean useExcludes,
                                        OperationContext ctx, @Nullable EntryFilter excludeMatcher) {
    SwtDisplay.checkNotSwtThread();

    final Set<SvnTarget> changeTargets;

    final ChangelistCache changelistCache = Assertions.notNull(changelistCacheProvider.getChangelistCache());
    synchronized (changelistCache.getOperationLock()) {
      changeTargets = collectMatching(targets, useExcludes, excludeMatcher);

      final Set<Path> addPaths = new HashSet<>();
      for (SvnTarget target : changeTargets) {
        final Path path = target.getPath();
        if (SvnUtil.isVersioned(path, ctx)) {
          addPaths.add(path);
        }
      }

      final Set<Path> removePaths = new HashSet<>();
      // Requested targets that did not match, such as excluded ones, are taken out of any
      // changelist.
      for (SvnTarget target : targets) {
        if (!changeTargets.contains(target)) {
          removePaths.add(target.getPath());
        }
      }

      final CopyClient client = ctx.getClient();

      // Each client call is skipped when its set is empty.
      if (addPaths.size() >= 1) {
        if (targetChangelist != null) {
          client.addToChangelist(addPaths, targetChangelist, Depth.empty, null);
        } else {
          client.removeFromChangelists(addPaths, Depth.empty, null);
        }
      }

      if (removePaths.size() >= 1) {
        client.removeFromChangelists(removePaths, Depth.empty, null);
      }
    }

    return changeTargets;
  }

  public void syncChangelists(WorkingCopy model, ChangelistCache changelistCache, final Set<SvnTarget> paths,
                              final EntryFilter excludeMatcher, final OperationContext ctx) {
    SwtDisplay.checkNotSwtThread();

    final WorkingCopySelection workingCopy = model.getModel();
    final WorkingCopyRoot modelPaths = Assertions.notNull(model.getRoot());

    synchronized (changelistCache.getOperationLock()) {
      final Map<MergeInfoPath, String> modelChangelistMap;

      // The setting picks where changelists are read from: the model's own entries, or an SVN
      // query under the model's file path. Both give a map keyed by path relative to the model
      // path.
      if (useStatusChangelists.isEnabled()) {
        modelChangelistMap = readChangelistsFromModel(model);
      } else {
        final Path modelPrefix = workingCopy.toFilePath(model.getModelPath());
        modelChangelistMap = readChangelistsFromSvn(modelPrefix, ctx);
      }

      // clearSets gathers paths to put back into each named SVN changelist, and unmanagedPaths
      // gathers paths to take out of SVN changelists. modelTargets holds every target seen in this
      // walk, and targetSets holds the new membership of each cached changelist.
      final MultiMap<String, Path> clearSets = MultiMap.create();
      final Set<Path> unmanagedPaths = new LinkedHashSet<>();

      final Set<SvnTarget> modelTargets = new HashSet<>();
      final MultiMap<Changelist, SvnTarget> targetSets = MultiMap.create();

      synchronized (changelistCache.getDataLock()) {
        workingCopy.visit(MergeInfoPath.ROOT, (root, targets, merged, ignored) -> {
          // Directories that belong to other working copies in the shared model are passed over,
          // and the walk continues.
          if (root.getWorkingCopy() != model) {
            return true;
          }

          modelTargets.add(root.getTarget());

          for (FileEntry target : targets) {
            modelTargets.add(target.getTarget());
          }

          final MergeInfoPath fileModelPath = root.getPath().relativeTo(model.getModelPath());
          final SvnTarget fileModelTarget = modelPaths.getTarget(fileModelPath);
          final Changelist changelist = changelistCache.getChangelist(fileModelTarget);
          // A directory keeps its cached changelist unless it is excluded and that changelist is
          // an SVN one. Otherwise an unversioned directory is dropped from modelTargets, so the
          // final pass leaves its old membership alone.
          if (changelist != null && !(excludeMatcher.isExcluded(root) && changelist.isSvnChangelist())) {
            targetSets.put(changelist, fileModelTarget);
          } else if (root.getStatus() == NodeStatus.UNVERSIONED) {
            modelTargets.remove(fileModelTarget);
          }

          for (FileEntry file : targets) {
            final MergeInfoPath filePath = file.getPath().relativeTo(model.getModelPath());
            final SvnTarget fileTarget = modelPaths.getTarget(filePath);
            // Ignored files are likewise dropped from modelTargets, so they keep whatever
            // membership they had before.
            if (excludeMatcher.isIgnored(file)) {
              modelTargets.remove(fileTarget);
              continue;
            }

            final String targetChangelist = modelChangelistMap.get(filePath);
            // A file with an SVN changelist joins the matching cached changelist. If it is
            // excluded and that changelist is an SVN one, it is instead queued for removal from
            // SVN changelists.
            if (targetChangelist != null) {
              final ChangelistSpec targetClDescription = new ChangelistSpec(targetChangelist, true, false);
              final Changelist targetChangelistDescription = changelistCache.obtainChangelist(targetClDescription);
              if (excludeMatcher.isExcluded(file) && targetChangelistDescription.isSvnChangelist()) {
                unmanagedPaths.add(file.getTarget().getPath());
              } else {
                targetSets.put(targetChangelistDescription, fileTarget);
              }
            } else {
              // A requested file with no SVN changelist that the cache still places in one is
              // added back to that SVN changelist and kept there, unless the exclude rule applies.
              if (paths.contains(fileTarget)) {
                final Changelist changelistDescription = changelistCache.getChangelist(fileTarget);
                if (changelistDescription != null && !(excludeMatcher.isExcluded(file) && changelistDescription.isSvnChangelist())) {
                  clearSets.put(changelistDescription.getName(), fileTarget.getPath());
                  targetSets.put(changelistDescription, fileTarget);
                }
              }
            }
          }

          return true;
        });
      }

      // The SVN calls run after the data lock is released but while the operation lock is still
      // held.
      if (!clearSets.isEmpty() || !unmanagedPaths.isEmpty()) {
        final CopyClient client = ctx.getClient();

        if (!clearSets.isEmpty()) {
          for (String changelist : clearSets.keySet()) {
            client.addToChangelist(clearSets.get(changelist), changelist, Depth.empty, null);
          }
        }

        if (!unmanagedPaths.isEmpty()) {
          client.removeFromChangelists(unmanagedPaths, Depth.empty, null);
        }
      }

      synchronized (changelistCache.getDataLock()) {
        // Each changelist's new file set is its old files not seen in this walk plus the targets
        // assigned to it now. For example, old files {A, B}, with A seen but unassigned, B unseen
        // and C newly assigned, give {B, C}.
        for (Changelist changelist : changelistCache.getChangelists()) {
          final Set<SvnTarget> newFilesHere = new HashSet<>();

          for (SvnTarget oldTarget : changelist.getFiles()) {
            if (!modelTargets.contains(oldTarget)) {
              newFilesHere.add(oldTarget);
            }
          }

          newFilesHere.addAll(targetSets.get(changelist));
          changelist.setFiles(newFilesHere);
        }
      }
    }
  }

  /**
   * Does nothing when no cache is available. Only targets whose cached changelist is an SVN one
   * are removed, and excludeMatcher is not consulted.
   */
  public void removeChangelists(Set<SvnTarget> targets, OperationContext ctx, @Nullable EntryFilter excludeMatcher) {
    SwtDisplay.checkNotSwtThread();

    final ChangelistCache changelistCache = changelistCacheProvider.getChangelistCache();
    if (changelistCache == null) {
      return;
    }

    synchronized (changelistCache.getOperationLock()) {
      final Set<Path> removePaths = new HashSet<>();

      for (SvnTarget target : targets) {
        final Changelist changelist = changelistCache.getChangelist(target);
        if (changelist != null && changelist.isSvnChangelist()) {
          removePaths.add(target.getPath());
        }
      }

      final CopyClient client = ctx.getClient();

      if (removePaths.size() > 0) {
        client.removeFromChangelists(removePaths, Depth.empty, null);
      }
    }
  }

  /**
   * Walks every model and keeps each directory or file whose target is in the requested set.
   * Excluded ones are skipped only when useExcludes is set.
   */
  private Set<SvnTarget> collectMatching(Set<SvnTarget> targets, boolean useExcludes,
                                         @Nullable EntryFilter excludeMatcher) {
    final HashSet<SvnTarget> result = new HashSet<>();

    for (WorkingCopySelection model : modelProvider.getModels()) {
      model.visit(MergeInfoPath.ROOT, (root, files, merged, ignored) -> {
        final SvnTarget targetFile = root.getTarget();
        if (targets.contains(targetFile)) {
          if (!useExcludes || !excludeMatcher.isExcluded(root)) {
            result.add(targetFile);
          }
        }

        for (FileEntry file : files) {
          final SvnTarget target = file.getTarget();
          if (targets.contains(target)) {
            if (!useExcludes || !excludeMatcher.isExcluded(file)) {
              result.add(target);
            }
          }
        }

        return true;
      });
    }

    return result;
  }

  /**
   * Only file entries that carry a changelist are recorded, keyed by their path relative to the
   * model path. Directories of other working copies are skipped.
   */
  private static Map<MergeInfoPath, String> readChangelistsFromModel(@NotNull WorkingCopy modelCopy) {
    LOG.info("Assign changelists for " + modelCopy.getRoot().getDisplayName() + " from Model");

    final Map<MergeInfoPath, String> result = new HashMap<>();

    modelCopy.getModel().visit(MergeInfoPath.ROOT, (statusDir, targets, merged, ignored) -> {
      if (statusDir.getWorkingCopy() != modelCopy) {
        return true;
      }

      for (FileEntry target : targets) {
        final String targetChangelist = target.getChangelist();
        if (targetChangelist != null) {
          result.put(target.getPath().relativeTo(modelCopy.getModelPath()), targetChangelist);
        }
      }

      return true;
    });

    return result;
  }

  /**
   * Changelists without a name are skipped. If a path appears in more than one changelist, the
   * last one read wins.
   */
  private static Map<MergeInfoPath, String> readChangelistsFromSvn(@NotNull Path modelPrefix, @NotNull ClientProvider clientFactory) {
    LOG.info("Getting changelists for " + modelPrefix + " from SVN");

    final CopyClient client = clientFactory.getClient();
    final Map<MergeInfoPath, String> result = new HashMap<>();
    for (SvnChangelist changelist : client.getChangelists(modelPrefix).values()) {
      if (changelist.getName() != null) {
        final String changelistName = changelist.getName();
        for (Path path : changelist.getPaths()) {
          final MergeInfoPath repoPath = PathUtil.relativize(modelPrefix, path);
          result.put(repoPath, changelistName);
        }
      }
    }
    return result;
  }
}
