/*
 * Exposes one subtree of a RemoteStateMap through NodeModel, rooted at the node found for a target
 * path. The constructor resolves that node once. getChildren hands out a directory's children and
 * updates the progress text.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RemoteStateModel implements NodeModel {
  private static final Logger LOG = LoggerFactory.getLogger("talvatra.remote-state.model.provider");

  private final RemoteNode rootEntry;
  private final ProgressReporter progress;

  /**
   * rootEntry stays null if the path cannot be resolved. getRootPath tolerates that, while
   * getRootEntry asserts the node is set.
   */
  public RemoteStateModel(MergeInfoPath target, RemoteStateMap map, ProgressReporter progress) {
    rootEntry = findEntry(map, target);
    this.progress = progress;
  }

  @Override
  public MergeInfoPath getRootFile() {
    if (LOG.isDebugEnabled()) {
      LOG.debug(rootEntry.getPath() + ": Get root file");
    }
    return Assertions.notNull(rootEntry).getSvnNode().getTarget().getRepoPath();
  }

  @Override
  public RemoteEntry getRootEntry() {
    if (LOG.isDebugEnabled()) {
      LOG.debug(rootEntry.getPath() + ": Get root entry");
    }
    return Assertions.notNull(rootEntry);
  }

  @Override
  public RemoteEntry[] getChildren(RemoteEntry element) {
    // Only RemoteNode elements have children; any other element yields an empty array.
    if (element instanceof RemoteNode) {
      RemoteNode tn = (RemoteNode) element;

      if (LOG.isDebugEnabled()) {
        LOG.debug(rootEntry.getPath() + ": Get children for " + tn.getPath());
      }

      // Progress text is updated on every call, so it names the directory queried last.
      progress.setText("Querying remote state for " + tn.getTarget().getDisplayPath());

      List<RemoteEntry> nodes = tn.getChildren();
      if (LOG.isDebugEnabled()) {
        for (RemoteEntry node : nodes) {
          StringBuilder b = new StringBuilder();
          b.append(" ... ");
          b.append(node.getName());
          b.append(" ");
          b.append(node.getRevision());
          b.append(" ");
          b.append(node.getAuthor());
          b.append(" ");
          b.append(node.getKind());
          b.append(" ");
          b.append(node.getPath());
          b.append(" ");
          b.append(node.getSize());
          b.append(" ");
          b.append(node.getModified());
          b.append(" ");
          b.append(node.isLocked());
          b.append(" ");
          b.append(node.getLockOwner());
          b.append(" ");
          b.append(node.isDirectory());
          b.append(" ");
          b.append(node.isExecutable());
          b.append(" ");
          b.append(node.hasProps());
          LOG.debug(b.toString());
        }
      }

      return nodes.toArray(new RemoteEntry[nodes.size()]);
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug(rootEntry.getPath() + ": " + element.getName() + " is no directory entry");
    }

    return new RemoteEntry[0];
  }

  @Nullable
  public MergeInfoPath getRootPath() {
    return rootEntry != null ? rootEntry.getPath() : null;
  }

  /**
   * Matches directories by target name. When a segment names a file child, it returns that file's
   * directory: for a/f.txt, with f.txt a file under a, it returns a's node. Any other unmatched
   * segment gives null.
   */
  @Nullable
  private RemoteNode findEntry(RemoteStateMap map, MergeInfoPath path) {
    RemoteNode curNode = map.getRoot();
    MergeInfoPath curPath = path;

    outer:
    while (!curPath.isRoot()) {
      MergeInfoPath cur = curPath.getFirstSegment();
      String curS = cur.getName();

      for (RemoteNode deDir : curNode.getDirectories()) {
        if (deDir.getTarget().getName().equals(curS)) {
          curNode = deDir;
          curPath = curPath.relativeTo(cur);
          continue outer;
        }
      }

      for (RemoteEntry deFile : curNode.getChildren()) {
        if (deFile instanceof RemoteFileNode) {
          if (deFile.getName().equals(curS)) {
            return curNode;
          }
        }
      }

      return null;
    }

    return curNode;
  }
}
