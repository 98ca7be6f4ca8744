/*
 * Builds a tree of remote nodes under one root from a working copy selection, together with a path
 * lookup and a set of changed paths. build creates the root node and lets the selection visit
 * entries, calling populate for each one. populate hangs the entry's node under its parent, then
 * adds file nodes for its children and pending nodes for its pending entries. A parent must
 * already be in the tree when its child is populated, because populate asserts that findEntryFor
 * finds it.
 */
package talvatra;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteStateMap {
  private static final Logger LOG = LoggerFactory.getLogger("talvatra.remote-state.model.map");

  private final RemoteNode rootEntry;
  private final RepositoryUrl repositoryLocation;
  private final Set changedPaths = new HashSet();

  private final Map entriesByPath = new HashMap();

  /**
   * Returns null when no root node can be made. The root is always populated and its result
   * ignored; detached entries are skipped without populate.
   */
  @Nullable
  public static RemoteStateMap build(@NotNull WorkingCopySelection selection, @NotNull SvnNode rootNode) {
    RemoteNode root = RemoteNode.createFromNode(rootNode);
    if (root == null) {
      return null;
    }
    final RemoteStateMap model = new RemoteStateMap(rootNode, root);
    final MergeInfoPath rootPath = rootNode.getPath();

    selection.visit(rootPath, (entry, descendants, ancestors, parent) -> {
      if (entry.getPath().equals(rootPath)) {
        model.populate(entry, descendants, ancestors);
        return true;
      }
      return !entry.isDetached() && model.populate(entry, descendants, ancestors);
    });
    return model;
  }

  private RemoteStateMap(SvnNode rootNode, RemoteNode rootEntry) {
    this.rootEntry = rootEntry;
    // The root must carry a repository URL, because populate compares every entry's URL against
    // it.
    this.repositoryLocation = Assertions.notNull(rootNode.getRepositoryUrl());
  }

  public RemoteNode getRoot() {
    return rootEntry;
  }

  /**
   * Returns the live set that populate fills.
   */
  public Set getChangedPaths() {
    return changedPaths;
  }

  /**
   * False when no directory node is found along the path; otherwise absent, unversioned and
   * ignored statuses count as unversioned.
   */
  public boolean isVersioned(MergeInfoPath path) {
    RemoteNode parentEntry = findEntryFor(path);
    if (parentEntry == null) {
      return false;
    }

    NodeStatus status = parentEntry.getSvnNode().getStatus();
    return status != NodeStatus.ABSENT && status != NodeStatus.UNVERSIONED && status
      != NodeStatus.IGNORED;
  }

  private boolean populate(SvnNode entry, Collection children, Collection ancestors) {
    if (LOG.isDebugEnabled()) {
      StringBuilder s = new StringBuilder();
      s.append(entry.getTarget());
      s.append(": ");
      for (Iterator it = children.iterator(); it.hasNext(); ) {
        Entry childEntry = (Entry) it.next();
        s.append(childEntry.getTarget());
        s.append(", ");
      }
      LOG.debug(s.toString());
    }

    MergeInfoPath target = entry.getPath();
    // Null means the entry lies outside the root; it is accepted without adding anything.
    MergeInfoPath remainingPath = target.relativeTo(rootEntry.getPath());
    if (remainingPath == null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug(" ... remaining path == null");
      }
      return true;
    }
    RemoteNode directoryEntry;

    // An entry with no URL, from another repository location, or without remote state info fails
    // before anything is added.
    RepositoryUrl remoteLocation = entry.getRepositoryUrl();
    if (remoteLocation == null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug(" ... repositoryLocation == null");
      }
      return false;
    }
    if (!repositoryLocation.contains(remoteLocation)) {
      if (LOG.isDebugEnabled()) {
        LOG.debug(" ... " + repositoryLocation + " != " + remoteLocation);
      }
      return false;
    }

    if (entry.getRemoteStateInfo() == null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug(" ... remoteStateInfo == null");
      }
      return false;
    }

    // The root entry reuses the node made in build; any other entry gets a new node under its
    // parent.
    if (remainingPath.isRoot()) {
      directoryEntry = rootEntry;
    } else {
      // remainingPath != "."
      RemoteNode parentEntry = Assertions.notNull(findEntryFor(remainingPath.getParent()));
      directoryEntry = RemoteNode.createFromNode(entry);
      if (directoryEntry == null) {
        if (LOG.isDebugEnabled()) {
          LOG.debug(" ... directoryEntry == null");
        }
        return false;
      }
      parentEntry.addChild(directoryEntry);
      entriesByPath.put(directoryEntry.getTarget(), directoryEntry);
    }
    changedPaths.add(target);

    // Shared by the child, ancestor and pending loops, so a path handled in one loop is skipped
    // with a warning in the later ones.
    Set visitedPaths = new HashSet();

    for (Iterator it = children.iterator(); it.hasNext(); ) {
      Entry cur = (Entry) it.next();

      if (cur.getRemoteStateInfo() == null) {
        if (LOG.isDebugEnabled()) {
          LOG.debug(" ... " + cur + ": remoteStateInfo == null");
        }
        continue;
      }

      MergeInfoPath curTarget = cur.getPath();
      if (isDuplicate(entry, curTarget, visitedPaths)) {
        continue;
      }
      visitedPaths.add(curTarget);

      RemoteFileNode curEntry = RemoteFileNode.fromEntry(cur);
      if (curEntry == null) {
        if (LOG.isDebugEnabled()) {
          LOG.debug(" ... " + cur + ": fileEntry == null");
        }
        // Nodes already added for earlier children stay in the tree.
        return false;
      }
      changedPaths.add(curTarget);
      directoryEntry.addChild(curEntry);
      entriesByPath.put(curEntry.getTarget(), curEntry);
    }

    // Each ancestor with remote state info that has not been seen yet must yield a RemoteNode, or
    // the call fails; none is added to the tree.
    for (Iterator it = ancestors.iterator(); it.hasNext(); ) {
      SvnNode cur = (SvnNode) it.next();

      if (cur.getRemoteStateInfo() == null) {
        if (LOG.isDebugEnabled()) {
          LOG.debug(" ... " + cur + ": remoteStateInfo == null");
        }
        continue;
      }

      MergeInfoPath curTarget = cur.getPath();
      if (isDuplicate(entry, curTarget, visitedPaths)) {
        continue;
      }
      visitedPaths.add(curTarget);

      RemoteNode curEntry = RemoteNode.createFromNode(cur);
      if (curEntry == null) {
        if (LOG.isDebugEnabled()) {
          LOG.debug(" ... " + cur + ": entry == null");
        }
        return false;
      }
    }

    // Pending entries are checked against visitedPaths but not added to it, and they are keyed by
    // their SvnTarget.
    for (Iterator it = entry.getPendingEntries().iterator(); it.hasNext(); ) {
      PendingEntry pendingEntry = (PendingEntry) it.next();
      SvnTarget pendingTarget = pendingEntry.getTarget();

      if (isDuplicate(entry, pendingTarget.getRepoPath(), visitedPaths)) {
        continue;
      }

      changedPaths.add(pendingTarget.getRepoPath());
      PendingFileNode pendingFile = new PendingFileNode(pendingEntry);
      directoryEntry.addChild(pendingFile);
      entriesByPath.put(pendingTarget, pendingFile);
    }

    return true;
  }

  /**
   * Descends from the root one segment at a time, matching directory names only: for a/b it enters
   * the directory named a, then its directory named b. Any unmatched segment gives null.
   */
  @Nullable
  private RemoteNode findEntryFor(MergeInfoPath path) {
    RemoteNode curNode = rootEntry;
    MergeInfoPath curPath = path;

    outer:
    while (!curPath.isRoot()) {
      MergeInfoPath cur = curPath.getFirstSegment();
      String curS = cur.getName();

      for (Iterator it = curNode.getDirectories().iterator(); it.hasNext(); ) {
        RemoteNode deDir = (RemoteNode) it.next();
        if (deDir.getPath().getName().equals(curS)) {
          curNode = deDir;
          curPath = curPath.relativeTo(cur);
          continue outer;
        }
      }
      return null;
    }

    return curNode;
  }

  private static boolean isDuplicate(SvnNode entry, MergeInfoPath curTarget, Set visitedPaths) {
    if (visitedPaths.contains(curTarget)) {
      LOG.warn("Directory " + entry.getPath() + " already contains an entry for " + curTarget + ".");
      return true;
    }
    return false;
  }
}
