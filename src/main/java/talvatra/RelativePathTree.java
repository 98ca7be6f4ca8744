/*
 * Collects the files below a folder node and records each folder's path relative to that node, so
 * a column can show where each file lies. The collector from createMaker first refills pathsByNode
 * from the root, then walks the folders depth first. It adds every child file to explicitOnes, and
 * also to fileMarkers when isIncluded allows it. Clearing the recursive flag limits both the path
 * map and the walk to the root folder's own files.
 */
package talvatra;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RelativePathTree {

  final Map pathsByNode = MapFactory.create();
  private boolean recursive = true;


  public LabelProvider createRelativeDirectoryColumn() {
    return new RelativePathColumn(this, "Relative Directory");
  }

  public FileCollector createMaker() {
    return (node, fileMarkers, explicitOnes) -> {
      // Clearing first keeps folders from an earlier root out of the map, even when the new root
      // is null.
      pathsByNode.clear();

      FolderNode root = (FolderNode) node;
      if (root != null) {
        collectPaths(root, "", recursive);
      }

      if (root == null) {
        return null;
      }

      List queue = new LinkedList<>();
      queue.add(root);

      while (queue.size() > 0) {
        FolderNode folder = (FolderNode) queue.removeFirst();

        List children = folder.getChildFiles();
        for (Iterator j = children.iterator(); j.hasNext(); ) {
          FileMarker child = (FileMarker) j.next();
          if (isIncluded(child)) {
            fileMarkers.add(child);
          }
          explicitOnes.add(child);
        }

        if (recursive) {
          // Inserting the subfolders at the front makes the walk depth first: a folder's
          // subfolders are handled before its remaining siblings.
          queue.addAll(0, folder.getChildFolders());
        }
      }

      return null;
    };
  }

  /**
   * Hook for subclasses; by default every file counts, and excluded files still reach
   * explicitOnes.
   */
  protected boolean isIncluded(FileMarker path) {
    return true;
  }

  public boolean isRecursive() {
    return recursive;
  }

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  private void collectPaths(FolderNode node, String relPath, boolean recursive) {
    pathsByNode.put(node, relPath);

    if (recursive) {
      List children = node.getChildFolders();
      for (Iterator i = children.iterator(); i.hasNext(); ) {
        FolderNode child = (FolderNode) i.next();

        collectPaths(child, Strings.concat(relPath, "/", child.getName()), true);
      }
    }
  }
}
