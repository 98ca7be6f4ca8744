/*
 * Runs Subversion status over a list of targets and returns the path strings of the entries that
 * the tracking callback reports as missing. collectStatus wraps a fresh CaseChangeTracker in the
 * callback built by the given factory. It then either queries each target directly, or groups the
 * targets by working copy root and queries each root's paths together with their ancestors. Both
 * modes take a client from the operation context and use the target list and depth fixed at
 * construction.
 */
package talvatra;

import com.miratra.q.io.FileUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.subversion.javahl.SubversionException;
import org.apache.subversion.javahl.callback.StatusCallback;
import org.jetbrains.annotations.NotNull;

public class CaseChangeChecker {
  private static final Logger LOG = LoggerFactory.getLogger("talvatra.file.caseChangeChecker");
  private final OperationContext clientFactory;
  private final NodeFactory workingCopy;
  private final List<SvnTarget> paths;
  private final Depth depth;
  private final boolean ignoreExternals;

  public CaseChangeChecker(OperationContext clientFactory, NodeFactory workingCopy, List<SvnTarget> paths, Depth depth) {
    this.clientFactory = clientFactory;
    this.workingCopy = workingCopy;
    this.paths = paths;
    this.depth = depth;
    // Always true, so every status call passes ignoreExternals as true.
    this.ignoreExternals = true;
  }

  /**
   * localState picks the per-target walk, and false picks the grouped walk. The tracker is created
   * on each call, so nothing from earlier calls carries over.
   */
  public final List<String> collectStatus(StatusCallbackFactory statusCallback, boolean localState) {
    final CaseChangeTracker callback = new CaseChangeTracker();
    final StatusCallback proxy = statusCallback.create(callback, workingCopy);
    if (localState) {
      statusAll(proxy);
    } else {
      statusFromRoots(proxy);
    }
    // Missing paths are read only after the walk has finished, and each one is reduced to its path
    // string.
    return ((Set<SvnTarget>) callback.getMissingPaths()).stream().map(SvnTarget::getPathString).toList();
  }

  private void statusAll(StatusCallback callback) {
    final CopyClient client = clientFactory.getClient();

    for (SvnTarget target : paths) {
      // Directories use the configured depth and are skipped entirely when that depth is empty.
      // Files are always queried at empty depth, since they have no children.
      if (Files.isDirectory(target.getPath())) {
        if (depth != Depth.empty) {
          statusOne(client, target, depth, callback);
        }
      } else {
        statusOne(client, target, Depth.empty, callback);
      }
    }
  }

  private void statusOne(CopyClient client, SvnTarget target, Depth depth, StatusCallback callback) {
    boolean getAll = false;
    boolean remote = false;
    boolean noIgnore = false;
    client.status(target, depth, getAll, remote, noIgnore, ignoreExternals, null, callback);
  }

  private void statusFromRoots(StatusCallback callback) {
    final CopyClient client = clientFactory.getClient();
    // Each root's paths are extended with their ancestors at immediates depth before querying, so
    // parent directories are reported too.
    for (WorkingCopyPaths paths : groupByRoot(client, this.paths, depth)) {
      for (PathSetEntry path : addAncestors(paths.paths).toList()) {
        // Entries hold paths relative to the root, so each one is resolved back to a file system
        // path before the call.
        final Path target = PathResolver.resolve(paths.workingCopyRoot, path.getPath());
        try {
          boolean getAll = false;
          boolean remote = false;
          boolean noIgnore = false;
          client.statusAt(target, path.getDepth(), getAll, remote, noIgnore, ignoreExternals, null, callback);
        } catch (SubversionException e) {
          // A failure on one path is logged, and the loop goes on with the remaining paths and
          // roots.
          LOG.error(e.getMessage(), e);
        }
      }
    }
  }

  private static List<WorkingCopyPaths> groupByRoot(CopyClient client, Collection<? extends SvnTarget> targets, Depth depth) {
    final List<WorkingCopyPaths> result = new ArrayList<>();
    final MultiMap<SvnTarget, SvnTarget> roots = collectRoots(client, targets);
    // Sorting with PathComparator fixes the order in which the roots, and so their status calls,
    // are processed.
    final List<SvnTarget> sortedRoots = CollectionUtil.sorted(roots.keySet(), PathComparator.INSTANCE);
    for (SvnTarget workingCopyRoot : sortedRoots) {
      final PathSet paths = toPathSet(roots.get(workingCopyRoot), depth);
      result.add(new WorkingCopyPaths(workingCopyRoot.getPath(), paths));
    }
    return result;
  }

  private static MultiMap<SvnTarget, SvnTarget> collectRoots(CopyClient client, Collection<? extends SvnTarget> targets) {
    // Each root path string maps to one shared SvnTarget, so all targets under the same root land
    // under one MultiMap key.
    final Map<String, SvnTarget> targetRoots = new HashMap<>();
    final MultiMap<SvnTarget, SvnTarget> result = MultiMap.create();
    for (SvnTarget target : targets) {
      final String rootPath = findRootPath(client, target);
      final MergeInfoPath path = relatePaths(rootPath, PathResolver.toPathString(target.getPath()));
      SvnTarget workingCopyRoot = targetRoots.get(rootPath);
      if (workingCopyRoot == null) {
        workingCopyRoot = wrapPath(FileUtil.toPath(rootPath));
        targetRoots.put(rootPath, workingCopyRoot);
      }
      // The stored target pairs the shared root with the target's path relative to that root.
      result.put(workingCopyRoot, SvnTarget.of(workingCopyRoot, path));
    }
    return result;
  }

  private static MergeInfoPath relatePaths(String workingCopyRoot, String target) {
    Path root = FileUtil.toPath(workingCopyRoot);
    Path child = FileUtil.toPath(target);
    return PathUtil.relativize(root, child);
  }

  private static String findRootPath(CopyClient client, SvnTarget node) {
    SvnTarget copy = SvnTarget.copyOf(node);
    if (copy.getPath().getParent() != null) {
      return PathResolver.toPathString(copy.getPath());
    }
    return PathResolver.toPathString(SvnUtil.findWorkingCopyRoot(node.getPath(), client));
  }

  private static SvnTarget wrapPath(Path path) {
    WorkingCopyRoot target = new WorkingCopyRoot(path, null);
    return new SvnTarget(MergeInfoPath.ROOT, target);
  }

  private static PathSet toPathSet(@NotNull Set<SvnTarget> paths, @NotNull Depth depth) {
    final PathSet result = new PathSet();
    for (SvnTarget svnTarget : paths) {
      result.add(svnTarget.getRepoPath(), depth);
    }
    return result;
  }

  /**
   * For each entry, this climbs its parents and adds each one at immediates depth until it reaches
   * a parent already in the result or the top. For example, entries a/b/c and then a/b/d add a/b
   * and a only once, because the second climb stops at a/b.
   */
  private static PathSet addAncestors(@NotNull PathSet paths) {
    final PathSet result = new PathSet();
    for (PathSetEntry path : paths.getEntries()) {
      result.addEntry(path);
      MergeInfoPath parent = path.getPath().getParent();
      while (parent != null && !result.contains(parent)) {
        result.add(parent, Depth.immediates);
        parent = parent.getParent();
      }
    }
    return result;
  }
}
