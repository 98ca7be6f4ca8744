/*
 * Builds the list of operations for a commit from a set of working-copy paths and keeps it with
 * two results of the scan. create walks each root breadth-first, feeding every visited node to a
 * ChangeCollector (optionally combined with a caller's visitor) and filling pathEntryMap with each
 * directory's PathEntries, which later steps read. The collected changes then gain scheduled
 * directory commits or conflicts, optional unversioned-pair markers and optional deletes of
 * emptied directories. Finally they lose items already covered by an ancestor's operation. The
 * plan also records whether any remaining item lies under an added or related path.
 */
package talvatra;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitPlan {

  private static final Logger LOG = LoggerFactory.getLogger("talvatra.command.commit");

  private final ChangeList items;
  /**
   * True when some item in the final list lies under a directory the collector reported as related
   * or that the scan marked as added.
   */
  private final boolean relatedChanges;
  /**
   * Paths the ChangeCollector reported as affected during the walk, stored as returned by the
   * collector, with no copy made here.
   */
  private final Set affectedPaths;

  /**
   * Runs the whole pipeline once, and paths is reversed in place, so the caller's list order
   * changes. The order of steps matters: externals are added only after the walk has visited
   * directories, scheduled directory ops need both pathEntryMap and the collected changes, and
   * changedPaths is taken before buildExtraItems extends it.
   */
  public static CommitPlan create(List paths, NodeFactory nodeFactory, Depth depth,
                                  boolean shallow, boolean force, boolean unused, boolean keepDepth, boolean enabled, boolean enumerate,
                                  boolean mute, boolean showUnversioned, TreeVisitor visitor, OperationContext repo, Repository progress, ProgressSink sink) {

    // One tracker is shared by the collector and every CommitTreeVisitor, which records each
    // included file into it.
    CaseChangeTracker caseChangeTracker = new CaseChangeTracker();

    ChangeCollector changeVisitor = new ChangeCollector(repo, nodeFactory, force, unused, enumerate, enabled, showUnversioned, caseChangeTracker, progress);
    // A caller's visitor is combined with the collector in a DecoratedTreeVisitor; without one,
    // the collector is used alone.
    TreeVisitor actualVisitor = visitor != null ? new DecoratedTreeVisitor(visitor, changeVisitor) : changeVisitor;

    ChangeList localItems = new ChangeList();

    Collections.reverse(paths);

    Map pathEntryMap = new HashMap();
    PendingCollector pendingCollector = new PendingCollector();
    // Precedence makes this depth EMPTY, or INFINITY or IMMEDIATES together with force. For
    // example, FILES with force gives false, and EMPTY without force gives true.
    boolean needsLocalScan = depth == Depth.EMPTY || (depth == Depth.INFINITY || depth == Depth.IMMEDIATES) && force;
    // keepDepth || enabled makes expandTargets insert ancestor entries with IMMEDIATES instead of
    // EMPTY.
    walkRoots(paths, nodeFactory, needsLocalScan, shallow, repo, new ProgressReporter(sink), depth, caseChangeTracker, actualVisitor, pathEntryMap, keepDepth || enabled, pendingCollector);
    addExternals(changeVisitor, repo);

    localItems.addAll(changeVisitor.getChanges());
    // Must run after the collector's changes are in localItems, because their parent directories
    // seed the climb.
    ChangeList scheduledItems = buildScheduledOps(localItems, pathEntryMap);
    localItems.insertAll(scheduledItems);
    // Only on these platforms do items that match a collected path get an extra UnicodePairIssue
    // entry.
    if (HostPlatform.isDeveloperMode() || HostPlatform.isMac()) {
      ChangeList unversionedItems = markUnversioned(localItems, pendingCollector.getPaths());
      localItems.addAll(unversionedItems);
    }

    // Snapshot of item targets taken before extra items are added. collectDeletableFiles and
    // collectEmptyDirs add each directory they choose, so a parent checked later sees its removed
    // child as changed.
    Set changedPaths = collectPaths(localItems);
    if (keepDepth || enabled) {
      ChangeList extraItems = buildExtraItems(localItems, changeVisitor, keepDepth, enabled, mute, pathEntryMap, changedPaths);
      localItems.addAll(extraItems);
    }

    // Runs last, so items under the DELETE operations added above are removed too.
    ChangeList filteredItems = dropRedundant(localItems);

    Set affected = changeVisitor.getAffectedPaths();
    Set addedPaths = new HashSet();
    addedPaths.addAll(changeVisitor.getRelatedPaths());
    addedPaths.addAll(collectAddedPaths(pathEntryMap));
    // For example, with a in addedPaths and an item at a/f, the ancestor test succeeds and the
    // result is true.
    boolean hasRelatedChanges = intersects(filteredItems, addedPaths);
    return new CommitPlan(filteredItems, hasRelatedChanges, affected);
  }

  private CommitPlan(ChangeList items, boolean relatedChanges, Set affectedPaths) {
    this.items = items;
    this.relatedChanges = relatedChanges;
    this.affectedPaths = affectedPaths;
  }

  public ChangeList getItems() {
    return items;
  }

  public boolean hasRelatedChanges() {
    return relatedChanges;
  }

  public Set getAffectedPaths() {
    return affectedPaths;
  }

  /**
   * Keys items by target, so for a duplicate target only the last item survives. It then removes
   * any item that has an ancestor item whose findParentDir(op, true) covers it. Example: a DELETE
   * on a/b and a change on a/b/f leave only the DELETE. The result comes from HashMap values, so
   * the input order is not kept.
   */
  private static ChangeList dropRedundant(ChangeList changes) {
    Map byPath = new HashMap();
    for (Operation item : changes) {
      byPath.put(item.getRef().getTarget(), item);
    }
    for (Operation item : changes) {
      SvnTarget path = item.getRef().getTarget();
      List parents = SvnTarget.getAncestors(path);
      for (SvnTarget parent : (List<SvnTarget>) parents) {
        // The ancestor list may contain the path itself; skipping it stops an item from removing
        // itself.
        if (path.equals(parent)) {
          continue;
        }
        Operation op = (Operation) byPath.get(parent);
        if (op == null) {
          continue;
        }
        SvnTarget parentPath = findParentDir(op, true);
        if (parentPath != null && parentPath.isAncestorOf(path, true)) {
          byPath.remove(path);
          break;
        }
      }
    }
    return new ChangeList(byPath.values());
  }

  @Nullable
  private static SvnTarget findParentDir(Operation op, boolean includeExpandable) {
    if (includeExpandable && op instanceof ExpandableOperation) {
      return op.getRef().getTarget();
    }
    if (op instanceof ScheduledOperation) {
      ScheduledOperation scheduled = (ScheduledOperation) op;
      if (scheduled.getKind() == OperationKind.DELETE) {
        return op.getRef().getTarget();
      }
    } else if (op instanceof ParentedOperation) {
      ParentedOperation parented = (ParentedOperation) op;
      return parented.getTarget();
    }
    return null;
  }

  /**
   * Each group root is walked separately, in PathComparator order. Within one root, visits are
   * handled first-in first-out, so directories queued by CommitTreeVisitor.visitEntry are walked
   * after the current one. One VisitSet is passed to every walk across all roots.
   */
  private static void walkRoots(Collection targets, NodeFactory nodeFactory, boolean localVisit, boolean deep, OperationContext repo, ProgressReporter reporter, Depth depth,
                               CaseChangeTracker caseChangeTracker, TreeVisitor actualVisitor, @NotNull Map pathEntryMap, boolean keepDepth, PendingCollector pendingCollector) {
    if (pathEntryMap == null) {
      throwNullArgument(0);
    }
    MultiMap byCanonical = groupByCanonicalPath(targets);
    VisitSet visited = new VisitSet(RootSet.DEFAULT);
    for (SvnTarget target : (List<SvnTarget>) CollectionUtil.sorted(byCanonical.keySet(), PathComparator.INSTANCE)) {
      Path path = PathUtil.toPath(target.getPath(), repo);
      RepoPath repoPath = PathUtil.relativize(path, target.getPath());
      // A target whose resolved path cannot be relativized aborts the plan, with both paths shown
      // in debug form.
      if (repoPath == null) {
        String pathRepr = PathFormatter.toDebugString(path.toString(), false);
        String targetRepr = PathFormatter.toDebugString(target.getPath().toString(), false);
        throw new InvalidRangeException(path + "(" + pathRepr + ")\n" + target + "(" + targetRepr);
      }
      PathSet pathSet = buildTargets(target, byCanonical.get(target), depth, repoPath);
      List pendingVisits = new ArrayList();
      PendingVisit firstVisit = new PendingVisit(RepoPath.ROOT, pathSet);
      pendingVisits.add(firstVisit);
      // visitNode returns the child visits its walk queued; appending them keeps the loop running
      // until no directory asks for a deeper visit.
      while (!pendingVisits.isEmpty()) {
        PendingVisit visit = (PendingVisit) pendingVisits.removeFirst();
        List newItems = visitNode(visit, nodeFactory, localVisit, deep, repo, reporter, caseChangeTracker, actualVisitor, pathEntryMap, visited, path, keepDepth, pendingCollector);
        pendingVisits.addAll(newItems);
      }
    }
  }

  /**
   * Asks, for each directory the collector visited, whether an external is defined there, and
   * hands each one found to the collector.
   */
  private static void addExternals(ChangeCollector changeVisitor, OperationContext repo) {
    for (SvnTarget path : changeVisitor.getVisitedDirectories()) {
      ExternalInfo externalInfo = ExternalsUtil.findExternal(path.getPath(), repo);
      if (externalInfo != null) {
        changeVisitor.addExternal(externalInfo);
      }
    }
  }

  /**
   * Walks one directory. The walker gets the targets widened by expandTargets, while the
   * PathChecker is built from the unexpanded entries and decides what the visitor forwards. Child
   * visits reach the returned list through the CommitTreeVisitor.
   */
  private static List visitNode(PendingVisit pendingVisit, NodeFactory nodeFactory, boolean localVisit, boolean deep, OperationContext repo, ProgressReporter reporter,
                               CaseChangeTracker caseChangeTracker, TreeVisitor actualVisitor, @NotNull Map pathEntryMap, VisitSet visited, Path path, boolean keepDepth, PendingCollector pendingCollector) {
    if (pathEntryMap == null) {
      throwNullArgument(1);
    }
    List pendingVisits = new ArrayList();
    RepoPath basePath = pendingVisit.path;
    PathSet targets = pendingVisit.targets;
    PathSet expandedTargets = expandTargets(targets, keepDepth);
    Path targetPath = PathUtil.toPath(PathResolver.resolve(path, basePath), repo);
    Path externalPath = ExternalsUtil.getExternalRoot(path, repo);
    SvnTarget basePathSvn = nodeFactory.create(targetPath, NodeKind.DIR).getTarget();
    PathChecker checker = new PathChecker(targets.getEntries(), PathUtil.canonicalize(targetPath));
    PathUtil.createWalker(targetPath, externalPath, visited, repo).walk(expandedTargets, localVisit,
        new CommitTreeVisitor(nodeFactory, pathEntryMap, basePathSvn, checker, pendingCollector, actualVisitor, caseChangeTracker, deep, basePath, targets, pendingVisits, reporter),
        VisitOptions.DEFAULT);
    return pendingVisits;
  }

  /**
   * Files a visited node under its parent's PathEntries, a directory into dirOps and a file into
   * fileOps, but only when the parent lies under basePath. A parent with no entries is accepted
   * only if the checker includes the node. Otherwise, and also for a node that is neither
   * DirectoryNode nor FileStatus, an InvalidRangeException is thrown. Entries exist only for
   * directories already visited, so a parent must be visited before its children.
   */
  static void registerChild(@NotNull SvnTarget path, @NotNull Map pathEntryMap, @NotNull SvnTarget basePath, @NotNull TreeNode node, @NotNull PathChecker checker) {
    if (path == null) {
      throwNullArgument(2);
    }
    if (pathEntryMap == null) {
      throwNullArgument(3);
    }
    if (basePath == null) {
      throwNullArgument(4);
    }
    if (node == null) {
      throwNullArgument(5);
    }
    if (checker == null) {
      throwNullArgument(6);
    }
    SvnTarget parentPath = path.getParent(false);
    if (parentPath != null && basePath.isAncestorOf(parentPath, true)) {
      PathEntries entries = (PathEntries) pathEntryMap.get(parentPath);
      if (entries == null) {
        if (checker.includes(node.getRepoPath().normalize(), true)) {
          return;
        }
        throw new InvalidRangeException(node.getRepoPath() + "\n" + checker);
      }
      if (node instanceof DirectoryNode) {
        DirectoryNode dirNode = (DirectoryNode) node;
        entries.dirOps.put(path, dirNode);
      } else {
        if (!(node instanceof FileStatus)) {
          throw new InvalidRangeException();
        }
        FileStatus fileNode = (FileStatus) node;
        entries.fileOps.put(path, fileNode);
      }
    }
  }

  /**
   * Re-bases each grouped target onto basePath: its repository path relative to the group target
   * is resolved against basePath and added with the single requested depth. Example: target x/y,
   * other x/y/z and basePath p give p/z.
   */
  private static PathSet buildTargets(@NotNull SvnTarget target, @NotNull Set others, @NotNull Depth depth, @NotNull RepoPath basePath) {
    if (target == null) {
      throwNullArgument(7);
    }
    if (others == null) {
      throwNullArgument(8);
    }
    if (depth == null) {
      throwNullArgument(9);
    }
    if (basePath == null) {
      throwNullArgument(10);
    }
    PathSet result = new PathSet();
    RepoPath targetRepoPath = target.getRepoPath();
    for (SvnTarget other : (Set<SvnTarget>) others) {
      RepoPath otherRepoPath = basePath.resolve(Assertions.notNull(other.getRepoPath().relativeTo(targetRepoPath)));
      result.add(otherRepoPath, depth);
    }
    return result;
  }

  /**
   * Adds every entry and, for each, every missing ancestor with depth IMMEDIATES or EMPTY.
   * Example: entry a/b/c with keepDepth false adds a/b and a as EMPTY. The climb stops at the
   * first ancestor already present, because every path added here has already had its own
   * ancestors added.
   */
  private static PathSet expandTargets(@NotNull PathSet targets, boolean keepDepth) {
    if (targets == null) {
      throwNullArgument(11);
    }
    PathSet expanded = new PathSet();
    for (PathSetEntry entry : targets.getEntries()) {
      expanded.addEntry(entry);
      RepoPath parentPath = entry.getPath().getParent();
      while (parentPath != null && !expanded.contains(parentPath)) {
        expanded.add(parentPath, keepDepth ? Depth.IMMEDIATES : Depth.EMPTY);
        parentPath = parentPath.getParent();
      }
    }
    return expanded;
  }

  /**
   * Climbs from the parent directory of each collected change, deepest first after the sort and
   * reverse. It creates a COMMIT op for a MODIFIED, REPLACED or PROPERTIES_MODIFIED directory and
   * a ScheduledConflict for a CONFLICTED one. processed makes each directory count once, even when
   * many changes share it.
   */
  private static ChangeList buildScheduledOps(ChangeList localItems, @NotNull Map pathEntryMap) {
    if (pathEntryMap == null) {
      throwNullArgument(12);
    }
    List directoryQueue = new LinkedList();
    for (Operation op : localItems) {
      ChangeRef changeRef = op.getRef().getParent(false);
      if (changeRef != null) {
        directoryQueue.add(changeRef.getTarget());
      }
    }
    directoryQueue.sort(PathComparator.INSTANCE);
    Collections.reverse(directoryQueue);
    ChangeList result = new ChangeList();
    Set processed = new HashSet();
    while (!directoryQueue.isEmpty()) {
      SvnTarget dirPath = (SvnTarget) directoryQueue.removeFirst();
      if (!processed.add(dirPath)) {
        continue;
      }
      PathEntries entries = (PathEntries) pathEntryMap.get(dirPath);
      if (entries == null) {
        continue;
      }
      DirectoryNode dirNode = entries.node;
      DirectoryChange kind = DirectoryChange.of(dirNode);
      if (kind == DirectoryChange.MODIFIED || kind == DirectoryChange.REPLACED || kind == DirectoryChange.PROPERTIES_MODIFIED || kind == DirectoryChange.CONFLICTED) {
        ChangeRef changeRef = new ChangeRef(dirPath, true);
        if (kind == DirectoryChange.MODIFIED || kind == DirectoryChange.REPLACED || kind == DirectoryChange.PROPERTIES_MODIFIED) {
          result.add(new ScheduledOperation(changeRef, OperationKind.COMMIT));
        } else if (kind == DirectoryChange.CONFLICTED) {
          result.add(new ScheduledConflict(changeRef));
        }
        // Only a directory that produced an op queues its parent, so the climb stops at the first
        // unchanged directory. With a change in a/b/f, a modified a/b and an unchanged a, only a/b
        // gets an op.
        SvnTarget parentPath = dirPath.getParent(false);
        if (parentPath != null) {
          directoryQueue.add(parentPath);
        }
      }
    }
    return result;
  }

  /**
   * Groups targets that share a canonical path and keys each group by its common root; walkRoots
   * walks one root per key.
   */
  private static MultiMap groupByCanonicalPath(Collection targets) {
    MultiMap byCanonical = MultiMap.create();
    for (SvnTarget target : (Collection<SvnTarget>) targets) {
      byCanonical.put(SvnTarget.getCanonical(target), target);
    }
    MultiMap rawGroups = MultiMap.create();
    for (SvnTarget key : (Set<SvnTarget>) byCanonical.keySet()) {
      Set group = byCanonical.get(key);
      SvnTarget representative = Assertions.notNull(SvnTarget.getCommonRoot(group));
      rawGroups.put(representative, group);
    }
    return rawGroups;
  }

  /**
   * keepDepth turns the deletable directories found by collectDeletableFiles into DELETE ops, and
   * unused turns empty directories into ScheduledDelete ops. The deletable step must run first,
   * because it fills pendingPaths and changedPaths, which the empty-directory step reads.
   */
  private static ChangeList buildExtraItems(@NotNull ChangeList localItems, @NotNull ChangeCollector changeVisitor, boolean keepDepth, boolean unused, boolean strict, @NotNull Map pathEntryMap,
                                           @NotNull Set changedPaths) {
    if (localItems == null) {
      throwNullArgument(13);
    }
    if (changeVisitor == null) {
      throwNullArgument(14);
    }
    if (pathEntryMap == null) {
      throwNullArgument(15);
    }
    if (changedPaths == null) {
      throwNullArgument(16);
    }
    Set addedPaths = changeVisitor.getAddedPaths();
    Set deletedPaths = changeVisitor.getDeletedPaths();
    ChangeList extraItems = new ChangeList();
    Set pendingPaths = new HashSet();
    Set filePaths = collectRenamedSources(localItems, deletedPaths, pendingPaths, strict);
    Set deletableFiles;
    if (keepDepth) {
      deletableFiles = collectDeletableFiles(filePaths, pendingPaths, pathEntryMap, changedPaths);
      for (SvnTarget filePath : (Set<SvnTarget>) deletableFiles) {
        ChangeRef changeRef = new ChangeRef(filePath, true);
        extraItems.add(new ScheduledOperation(changeRef, OperationKind.DELETE));
      }
    } else {
      deletableFiles = Collections.emptySet();
    }
    if (unused) {
      // Directories already scheduled for deletion, and those the collector saw as added, are not
      // candidates for the empty check.
      pendingPaths.removeAll(deletableFiles);
      pendingPaths.removeAll(addedPaths);
      Set emptyPaths = collectEmptyDirs(pendingPaths, strict, pathEntryMap, changedPaths);
      for (SvnTarget emptyPath : (Set<SvnTarget>) emptyPaths) {
        ChangeRef emptyRef = new ChangeRef(emptyPath, true);
        extraItems.add(new ScheduledDelete(emptyRef));
      }
    }
    return extraItems;
  }

  /**
   * Returns the target of every item for which findParentDir gives a directory that has a parent.
   * It also puts that parent into pendingPaths when the collector reported the parent as deleted.
   */
  private static Set collectRenamedSources(ChangeList localItems, Set deletedPaths, Set pendingPaths, boolean strict) {
    Set renamedSources = new HashSet();
    for (Operation item : localItems) {
      SvnTarget targetPath = findParentDir(item, strict);
      if (targetPath == null) {
        continue;
      }
      SvnTarget parentPath = targetPath.getParent(false);
      if (parentPath == null) {
        continue;
      }
      if (deletedPaths.contains(parentPath)) {
        pendingPaths.add(parentPath);
      }
      renamedSources.add(item.getRef().getTarget());
    }
    return renamedSources;
  }

  /**
   * Climbs from the parents of the given targets, deepest directories first (the last in PathComparator order). A
   * DELETED directory whose children are all in changedPaths is collected, and its parent is
   * queued so deletion propagates upward. Directories that fail this test go to pendingPaths
   * instead. This adds to changedPaths.
   */
  private static Set collectDeletableFiles(Set fileTargets, Set pendingPaths, Map pathEntryMap, Set changedPaths) {
    // queuedPaths starts with the file targets, so none of them is ever checked as a directory.
    Set queuedPaths = new HashSet();
    for (SvnTarget target : (Set<SvnTarget>) fileTargets) {
      queuedPaths.add(target);
    }
    SortedSet pending = new TreeSet(java.util.Comparator.nullsFirst(PathComparator.INSTANCE));
    for (SvnTarget target : (Set<SvnTarget>) fileTargets) {
      SvnTarget parent = target.getParent(false);
      if (parent != null) {
        pending.add(parent);
      }
    }
    pending.removeAll(queuedPaths);
    Set result = new HashSet();
    while (!pending.isEmpty()) {
      // Each pass takes the greatest pending path; a parent added below re-enters the sorted set
      // and waits its turn.
      SvnTarget dirPath = (SvnTarget) pending.last();
      pending.remove(dirPath);
      if (queuedPaths.contains(dirPath)) {
        continue;
      }
      queuedPaths.add(dirPath);
      PathEntries entries = (PathEntries) pathEntryMap.get(dirPath);
      if (entries == null) {
        continue;
      }
      DirectoryNode dirNode = entries.node;
      // A null node fails the test in the same way as a directory in any state other than DELETED.
      if (dirNode == null || DirectoryChange.of(dirNode) != DirectoryChange.DELETED) {
        pendingPaths.add(dirPath);
        continue;
      }
      Set children = new HashSet();
      children.addAll(entries.dirOps.keySet());
      children.addAll(entries.fileOps.keySet());
      // The directory's own key is removed so it cannot block itself.
      children.remove(dirPath);
      children.removeAll(changedPaths);
      if (!children.isEmpty()) {
        pendingPaths.add(dirPath);
        continue;
      }
      result.add(dirPath);
      // Example: a DELETED a/b whose only child a/b/f is in changedPaths is collected, and adding
      // a/b here lets the later check of a count a/b as handled.
      changedPaths.add(dirPath);
      Set toRemove = new HashSet(pending);
      for (SvnTarget p : (Set<SvnTarget>) toRemove) {
        if (dirPath.isAncestorOf(p, false)) {
          pending.remove(p);
        }
      }
      SvnTarget parent = dirPath.getParent(false);
      if (parent != null) {
        pending.add(parent);
      }
    }
    return result;
  }

  /**
   * Checks pending directories deepest first (sorted, then reversed) and collects each one left
   * with no blocking child, then queues its parent so emptiness can climb. The root is never
   * collected, and neither is an external directory, one whose depth is not INFINITY, or one whose
   * state is other than UNCHANGED or DELETED. A directory may be queued more than once, but result
   * is a set.
   */
  private static Set collectEmptyDirs(Set pendingPaths, boolean strict, Map pathEntryMap, Set changedPaths) {
    List dirQueue = new ArrayList(pendingPaths);
    LOG.debug("Collecting empty directories out of " + dirQueue);
    dirQueue.sort(PathComparator.INSTANCE);
    Collections.reverse(dirQueue);
    Set result = new HashSet();
    while (!dirQueue.isEmpty()) {
      SvnTarget dirPath = (SvnTarget) dirQueue.removeFirst();
      if (dirPath.isRoot()) {
        continue;
      }
      PathEntries entries = (PathEntries) pathEntryMap.get(dirPath);
      if (entries == null) {
        continue;
      }
      Set candidates = new HashSet();
      candidates.addAll(collectCandidates(entries, strict, changedPaths));
      // Children already found empty in this pass no longer block, and neither does the
      // directory's own key.
      candidates.remove(dirPath);
      candidates.removeAll(result);
      if (!candidates.isEmpty()) {
        // A blocked directory blocks all its ancestors, so those already queued are removed at
        // once.
        dirQueue.removeAll(SvnTarget.getAncestors(dirPath));
        continue;
      }
      DirectoryNode dirNode = entries.node;
      if (dirNode.isExternal() || dirNode.getDepth() != Depth.INFINITY) {
        continue;
      }
      DirectoryChange kind = DirectoryChange.of(dirNode);
      if (kind != DirectoryChange.UNCHANGED && kind != DirectoryChange.DELETED) {
        continue;
      }
      LOG.debug("Found empty directory " + dirPath);
      result.add(dirPath);
      changedPaths.add(dirPath);
      SvnTarget parent = dirPath.getParent(false);
      if (parent != null) {
        dirQueue.add(parent);
      }
    }
    return result;
  }

  /**
   * Returns the children that keep a directory from being empty. A child is let through only when
   * it is in changedPaths and is gone. For a file, gone means ADDED under strict, or MISSING with
   * no file on disk. For a directory, it means CREATED under strict, or DELETED. External child
   * directories are ignored. Example: a changed file in any other status is still a candidate.
   */
  private static Set collectCandidates(PathEntries entries, boolean strict, Set changedPaths) {
    Set candidates = new HashSet();
    for (SvnTarget target : (Set<SvnTarget>) entries.fileOps.keySet()) {
      FileStatus fileNode = (FileStatus) entries.fileOps.get(target);
      if (!changedPaths.contains(target)) {
        candidates.add(target);
      }
      StatusKind status = StatusKind.of(fileNode);
      boolean isAdded = strict && status == StatusKind.ADDED;
      boolean isMissing = status == StatusKind.MISSING && !Files.exists(fileNode.getPath());
      if (!isAdded && !isMissing) {
        candidates.add(target);
      }
    }
    for (SvnTarget target : (Set<SvnTarget>) entries.dirOps.keySet()) {
      DirectoryNode dirNode = (DirectoryNode) entries.dirOps.get(target);
      if (dirNode.isExternal()) {
        continue;
      }
      if (!changedPaths.contains(target)) {
        candidates.add(target);
      }
      DirectoryChange kind = DirectoryChange.of(dirNode);
      boolean isCreated = strict && kind == DirectoryChange.CREATED;
      boolean isDeleted = kind == DirectoryChange.DELETED;
      if (!isCreated && !isDeleted) {
        candidates.add(target);
      }
    }
    return candidates;
  }

  private static Set collectPaths(ChangeList items) {
    Set paths = new HashSet();
    for (Operation item : items) {
      SvnTarget svnTarget = item.getRef().getTarget();
      paths.add(svnTarget);
    }
    return paths;
  }

  /**
   * Every scanned directory whose node reports itself as added; create merges these with the
   * collector's related paths.
   */
  private static Set collectAddedPaths(Map pathEntryMap) {
    Set addedPaths = new HashSet();
    for (SvnTarget target : (Set<SvnTarget>) pathEntryMap.keySet()) {
      PathEntries entries = (PathEntries) pathEntryMap.get(target);
      DirectoryNode dirNode = entries.node;
      if (dirNode.isAdded()) {
        addedPaths.add(target);
      }
    }
    return addedPaths;
  }

  /**
   * Stops at the first item lying under any of the targets; with no items or no targets the result
   * is false. The cost is the number of items times the number of targets.
   */
  private static boolean intersects(ChangeList items, Set targets) {
    for (Operation item : items) {
      SvnTarget targetPath = item.getRef().getTarget();
      for (SvnTarget path : (Set<SvnTarget>) targets) {
        if (path.isAncestorOf(targetPath, true)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Creates one UnicodePairIssue with UNVERSIONED status, reusing the item's ChangeRef, for each
   * item whose repository path is in paths. The items themselves are left unchanged.
   */
  private static ChangeList markUnversioned(ChangeList items, Set paths) {
    ChangeList result = new ChangeList();
    for (Operation item : items) {
      RepoPath repoPath = item.getRef().getTarget().getRepoPath();
      if (paths.contains(repoPath)) {
        UnicodePairIssue rule = new UnicodePairIssue(item.getRef(), StatusKind.UNVERSIONED);
        result.add(rule);
      }
    }
    return result;
  }

  /**
   * argIndex is a call-site number, not a position; the switch maps it to the zero-based position
   * of the null parameter in that caller. Example: 12 from buildScheduledOps reports argument 1
   * (pathEntryMap), and 0 from walkRoots falls to the default and reports 9.
   */
  private static void throwNullArgument(int argIndex) {
    Object[] args = new Object[1];
    String message;
    switch (argIndex) {
      case 1:
        args[0] = "8";
        break;
      case 2:
      case 7:
      case 11:
      case 13:
        args[0] = "0";
        break;
      case 3:
      case 8:
      case 12:
      case 14:
        args[0] = "1";
        break;
      case 4:
      case 9:
        args[0] = "2";
        break;
      case 5:
      case 10:
        args[0] = "3";
        break;
      case 6:
        args[0] = "4";
        break;
      case 15:
        args[0] = "5";
        break;
      case 16:
        args[0] = "6";
        break;
      default:
        args[0] = "9";
        break;
    }

    message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
