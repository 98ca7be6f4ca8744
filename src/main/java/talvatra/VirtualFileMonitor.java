/*
 * Watches a tree of monitored entries below a root, including entries that are symbolic links
 * pointing outside it, by registering watch handlers with a CoreMonitor. create links each
 * monitored entry to its ancestors in a parent-to-children map and resolves the root and trigger
 * directory. start then watches the root itself and walks that map depth first, giving a separate
 * watch only to link entries whose target lies outside the root. The monitors map, keyed by the
 * path inside the root, holds the registered handlers; start and reset lock on it, and reset
 * removes each handler from the core monitor.
 */
package talvatra;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.miratra.q.io.FileCopier;
import com.miratra.q.io.FileUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFileMonitor {


  private static final Logger log = LoggerFactory.getLogger("sc.file.monitoring");

  @NotNull
  private final Path root;

  @NotNull
  private final Path triggerDir;

  /**
   * Entries that were asked for; only these can get a watch of their own, while other ancestors
   * merely lead to them.
   */
  @NotNull
  private final Set<MergeInfoPath> monitored;

  /**
   * Maps each ancestor to its direct children on the way down to monitored entries; the walk
   * begins at MergeInfoPath.ROOT.
   */
  @NotNull
  private final MultiMap<MergeInfoPath, MergeInfoPath> childrenByParent;

  @NotNull
  private final CoreMonitor coreMonitor;

  @NotNull
  private final PathResolver pathResolver;

  @NotNull
  final FileChangeListener listener;

  @NotNull
  private final IgnoreFilter ignoreFilter;

  /**
   * Handlers keyed by the path inside root, which may differ from the watched target.
   */
  @NotNull
   final Map<Path, CoreWatchHandler> monitors;

  @Nullable
  public static VirtualFileMonitor create(@NotNull Path root,
                                          @NotNull Path triggerDir,
                                          @NotNull List<MergeInfoPath> monitor,
                                          @NotNull CoreMonitor coreMonitor,
                                          @NotNull PathResolver pathResolver,
                                          @NotNull IgnoreFilter ignoreFilter,
                                          @NotNull FileChangeListener listener) {
    MultiMap<MergeInfoPath, MergeInfoPath> childrenByParent = MultiMap.create();
    // register each entry with its ancestors
    for (MergeInfoPath parent : monitor) {
      while (parent != null) {
        MergeInfoPath grandParent = parent.getParent();
        if (grandParent == null
            || !childrenByParent.put(grandParent, parent)) {
          break;
        }
        parent = grandParent;
      }
    }

    // The root goes through the given resolver in link mode, while the trigger directory always
    // becomes its real path; the resolved forms are used for watching, and the given forms appear
    // only in the log.
    Path resolvedRoot = pathResolver.resolve(root.normalize(), true);
    Path resolvedTriggerDir = FileUtil.toRealPath(triggerDir.normalize());


    StringBuilder msg = new StringBuilder();
    msg.append("Setting up virtual monitoring for ").append(root);
    if (!Objects.equals(root, resolvedRoot)) {
      msg.append(" (=> ").append(resolvedRoot).append(")");
    }
    msg.append(" with trigger directory ").append(triggerDir);
    if (!Objects.equals(triggerDir, resolvedTriggerDir)) {
      msg.append(" (=> ").append(resolvedTriggerDir).append(")");
    }
    log.debug(msg.toString());

    VirtualFileMonitor virtualMonitor = new VirtualFileMonitor(
        resolvedRoot,
        resolvedTriggerDir,
        new HashSet<>(monitor),
        childrenByParent,
        coreMonitor,
        pathResolver,
        listener,
        ignoreFilter);
    // A failed start may already have registered handlers, so reset removes them before null tells
    // the caller that monitoring is unavailable.
    boolean ok = virtualMonitor.start();
    if (!ok) {
      virtualMonitor.reset();
      return null;
    }
    return virtualMonitor;
  }


  @Nullable
  public static MergeInfoPath findEntry(@NotNull Path root,
                                        @NotNull Path changedPath,
                                        @NotNull MergeInfoPath monitored) {

    // A path outside root yields null. Example: with root /w and changed path /w/src/a.txt, the
    // child src/a.txt of monitored is looked up, with platform separators turned into '/'.
    if (!changedPath.startsWith(root)) {
      return null;
    }

    Path relChangedPath = root.relativize(changedPath);
    // Path.startsWith compares name elements only, so an unnormalized /w/../x passes the first
    // check; its relative form ../x is rejected with all three values in the message.
    if (relChangedPath.startsWith("..")) {
      throw new InvalidRangeException(root
          + "\n" + changedPath
          + "\n" + monitored);
    }

    return monitored.getChild(
        relChangedPath.toString().replace(File.separatorChar, '/'));
  }

  private VirtualFileMonitor(@NotNull Path root,
                             @NotNull Path triggerDir,
                             @NotNull Set<MergeInfoPath> monitored,
                             @NotNull MultiMap<MergeInfoPath, MergeInfoPath> childrenByParent,
                             @NotNull CoreMonitor coreMonitor,
                             @NotNull PathResolver pathResolver,
                             @NotNull FileChangeListener listener,
                             @NotNull IgnoreFilter ignoreFilter) {
    this.root = root;
    this.triggerDir = triggerDir;
    this.monitored = monitored;
    this.childrenByParent = childrenByParent;
    this.coreMonitor = coreMonitor;
    this.pathResolver = pathResolver;
    this.listener = listener;
    this.ignoreFilter = ignoreFilter;
    this.monitors = new HashMap<>();
  }

  public void reset() {
    log.debug("Resetting virtual monitoring for " + root);
    synchronized (monitors) {
      for (Iterator<Path> itr = monitors.keySet()
          .iterator(); itr.hasNext(); ) {
        Path virtualPath = itr.next();
        CoreWatchHandler monitor = monitors.get(virtualPath);
        log.debug("Resetting core monitoring for " + virtualPath
            + " (=> " + monitor.actualPath + ")");
        coreMonitor.removeWatch(monitor.watchRoot, monitor);
      }
    }
  }

  private boolean start() {
    synchronized (monitors) {
      // The root watch uses root as virtual, actual and watched path, with the trigger directory
      // as watch root; if it fails, no child is tried.
      if (!startCoreMonitor(root, root, root, MergeInfoPath.ROOT, triggerDir)) {
        return false;
      }
      return watchChildren(MergeInfoPath.ROOT);
    }
  }

  /**
   * Walks childrenByParent depth first, in MergeInfoPathOrder order within each level; the first
   * failing watch stops the walk, and false propagates up to start.
   */
  private boolean watchChildren(MergeInfoPath srcEntry) {
    List<MergeInfoPath> toMonitor
        = new java.util.ArrayList<>(childrenByParent.get(srcEntry));
    toMonitor = CollectionUtil.sorted(toMonitor,
        MergeInfoPathOrder.DEFAULT);
    for (MergeInfoPath child : toMonitor) {
      if (!watchPath(root.resolve(child.asString()))) {
        return false;
      }
      if (!watchChildren(child)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true for anything that needs no watch of its own: paths outside root, unmonitored
   * ancestors, non-links, links already watched and links that point back into root. Only a link
   * leading out of root gets a new handler.
   */
  private boolean watchPath(@NotNull Path path) {
    MergeInfoPath entry = findEntry(root, path, MergeInfoPath.ROOT);
    if (entry == null || !monitored.contains(entry)) {
      return true;
    }
    Path symlinkTarget = Files.exists(path)
        ? resolveSymlinkTarget(path) : null;
    // A missing path or a non-link drops any handler left under this path from an earlier call.
    if (symlinkTarget == null) {
      CoreWatchHandler existing = monitors.remove(path);
      if (existing != null) {
        try {
          // lets the compiler accept the IOException handler
          if (false) {
            throw (IOException) null;
          }
          log.debug("Resetting core monitoring for " + path + " ("
              + "=> " + existing.actualPath
              + (!Objects.equals(existing.watchRoot, existing.actualPath)
              ? ", watchRoot=" + existing.watchRoot : "") + ")");
          coreMonitor.removeWatch(existing.watchRoot, existing);
        } catch (IOException e) {
          log.error(e.getMessage(), e);
        }
      }
      return true;
    }
    if (monitors.containsKey(path)) {
      return true;
    }
    if (findEntry(root, symlinkTarget,
        MergeInfoPath.ROOT) != null) {
      // symlink target within our hierarchy => monitored anyway
      return true;
    }
    // Targets inside the trigger directory register with the trigger directory as watch root;
    // other targets register with themselves.
    Path symlinkWatchRoot = FileCopier.isWithin(symlinkTarget, triggerDir)
        ? triggerDir : symlinkTarget;
    // A link to a file watches the file's parent directory.
    Path toWatch = !Files.isDirectory(symlinkTarget)
        ? symlinkTarget.getParent() : symlinkTarget;
    try {
      // lets the compiler accept the IOException handler
      if (false) {
        throw (IOException) null;
      }
      return startCoreMonitor(path, symlinkTarget, toWatch, entry, symlinkWatchRoot);
    } catch (IOException e) {
      log.error(e.getMessage(), e);
      return false;
    }
  }

  private boolean startCoreMonitor(
      @NotNull Path virtualPath,
      @NotNull Path actualPath,
      @NotNull Path toWatch,
      @NotNull MergeInfoPath entry,
      @NotNull Path symlinkWatchRoot) {
    log.debug("Setting up core monitoring for " + virtualPath
        + " (=> " + actualPath + ")");

    // A watched path that exists but is no directory is an error; a missing one is only logged and
    // reported as false.
    if (!FileUtil.isDirectory(toWatch)) {
      if (FileUtil.exists(toWatch)) {
        throw new CheckFailedException("Files.isDirectory.2",
            String.valueOf(toWatch));
      }
      log.warn("Directory '" + actualPath + "' does not exist (anymore)");
      return false;
    }
    CoreWatchHandler fileMonitor = new CoreWatchHandler(this,
        actualPath, toWatch, entry, ignoreFilter);
    boolean ok = coreMonitor.addWatch(actualPath, symlinkWatchRoot,
        fileMonitor);
    // The handler is stored even when addWatch fails, so reset still removes it afterwards.
    monitors.put(virtualPath, fileMonitor);
    return ok;
  }

  @Nullable
  private Path resolveSymlinkTarget(@NotNull Path path) {
    try {
      // lets the compiler accept the IOException handler
      if (false) {
        throw (IOException) null;
      }
      // With DefaultPathResolver, non-link mode changes only a symbolic link, so an unchanged
      // result means the path is no link.
      if (path.equals(pathResolver.resolve(path, false))) {
        // not a symlink
        return null;
      }
      Path resolved = pathResolver.resolve(path, true);
      // Link mode gives the real target, which must be absolute so that it can be compared with
      // root and watched directly.
      Assertions.check(resolved.isAbsolute());
      return resolved;
    } catch (IOException e) {
      log.error(e.getMessage(), e);
      return null;
    }
  }
}
