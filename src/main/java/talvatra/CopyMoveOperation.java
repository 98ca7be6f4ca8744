/*
 * Decides whether a copy or a move applies to the selected nodes, and carries it out. For a pair
 * of entries whose statuses allow it, a direct transfer is run through VirtualCopyOperation
 * without any dialog. Otherwise a dialog is opened: the direct dialog when a single target is
 * known, the list dialog for several nodes. The dialog gets a CopyMoveTask, which later runs the
 * operation the dialog builds. The move flag selects both the accepted source statuses and the
 * "Move" or "Copy" label.
 */
package talvatra;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class CopyMoveOperation extends PairOperation {

  private final boolean move;
  private final Options options;

  public static CopyMoveOperation create(boolean move, @NotNull MainView parentTree, @NotNull WorkingCopy workingCopy, Options options) {
    return new CopyMoveOperation(move, parentTree, workingCopy, options);
  }

  private CopyMoveOperation(boolean move, @NotNull MainView parentTree, @NotNull WorkingCopy workingCopy, Options options) {
    super(parentTree, workingCopy);
    this.move = move;
    this.options = options;
    initialize();
  }

  @Override
  protected boolean isApplicable(OperationNodes operationNodes, NodeSelection nodeSelection) {
    // A qualifying node selection wins outright. Otherwise a primary node is required. Directories
    // always qualify. A non-directory set qualifies only as exactly two entries, where one can
    // transfer to the other in either direction.
    if (isSimpleSelection(nodeSelection)) {
      return true;
    }
    if (operationNodes.getPrimary() == null) {
      return false;
    }

    boolean directory = operationNodes.isDirectory();
    if (directory) {
      return true;
    }

    if (operationNodes.getNodes().size() == 2) {
      Entry older = (Entry) operationNodes.getNodes().getFirst();
      Entry newer = (Entry) operationNodes.getNodes().get(1);
      return (this.canTransfer(older, newer) || this.canTransfer(newer, older));
    }
    return false;
  }

  @Override
  protected void performOnNode(MainView parentTree, @NotNull NodeSelection selection) {
    performNodes(this.workingCopy, selection);
  }

  @Override
  protected void performOnPair(MainView parentTree, OperationNodes operationNodes) {
    // A copy or a move tries the direct transfer first; the dialog follows when it does not apply.
    if (this.tryDirectTransfer(this.workingCopy, operationNodes)) {
      return;
    }
    performPair(this.workingCopy, operationNodes);
  }

  /**
   * The dialog uses the primary node's selection in both branches. A known target opens the direct
   * dialog, and a missing target lists all the nodes.
   */
  private void performPair(WorkingCopy workingCopy, OperationNodes operationNodes) {
    Entry target = operationNodes.getTarget();
    AbstractMergeDialog dialog;
    if (target != null) {
      dialog = DirectDialogFactory.create(this.move, operationNodes.getPrimary().getSelection(), target, this.options, workingCopy, workingCopy.getRepositoryContext());
    } else {
      dialog = ListDialogFactory.createForEntries(this.move, operationNodes.getPrimary().getSelection(), operationNodes.getNodes(), this.options, workingCopy, workingCopy.getRepositoryContext());
    }

    dialog.setTask(new CopyMoveTask(this, workingCopy, dialog));
  }

  private boolean tryDirectTransfer(OperationQueue queue, OperationNodes operationNodes) {

    // The first entry is tried as the source before the second, so when both directions qualify,
    // the first node is the one copied or moved.
    if (operationNodes.getCount() == 2) {
      Entry leftItem = (Entry) operationNodes.getNodes().getFirst();
      Entry rightItem = (Entry) operationNodes.getNodes().get(1);

      if (this.canTransfer(leftItem, rightItem)) {
        // VirtualCopyOperation moves for a move, and for a copy when the source file is missing on disk.
        boolean copy = !Files.exists(leftItem.getTarget().getPath()) || move;
        CommandRunner.run(queue, new VirtualCopyOperation(leftItem.getTarget(), rightItem.getTarget(), copy), this.getDescription());
        return true;
      } else if (this.canTransfer(rightItem, leftItem)) {
        boolean copy = !Files.exists(rightItem.getTarget().getPath()) || move;
        CommandRunner.run(queue, new VirtualCopyOperation(rightItem.getTarget(), leftItem.getTarget(), copy), this.getDescription());
        return true;
      }
    }

    return false;
  }

  /**
   * The source must have a status that the current mode accepts, and the destination must be
   * unversioned, replaced, ignored or added. For example, a copy from a MISSING entry to an
   * UNVERSIONED one qualifies, but a copy from a MODIFIED entry does not.
   */
  private boolean canTransfer(Entry leftItem, Entry rightItem) {
    StatusKind leftStatusKind = leftItem.getStatusKind();
    StatusKind rightStatusKind = rightItem.getStatusKind();
    return isTransferableStatus(this.move, leftStatusKind) && (rightStatusKind == StatusKind.UNVERSIONED || rightStatusKind == StatusKind.REPLACED || rightStatusKind == StatusKind.IGNORED || rightStatusKind == StatusKind.ADDED);
  }

  private void performNodes(WorkingCopy workingCopy, NodeSelection nodeSelection) {
    SvnNode singleNode = nodeSelection.getEntry();
    AbstractMergeDialog dialog;
    // A single entry opens the direct dialog for that node. Otherwise the first node of the set
    // supplies the selection, and every node is passed, in the set's iteration order.
    if (singleNode != null) {
      dialog = DirectDialogFactory.create(this.move, singleNode.getSelection(), singleNode, this.options, workingCopy, workingCopy.getRepositoryContext());
    } else {
      Set nodes = nodeSelection.getNodes();
      SvnNode firstNode = (SvnNode) Assertions.notNull(NodeUtil.firstOf(nodes));
      ArrayList nodeList = new ArrayList(nodes);
      dialog = ListDialogFactory.createList(this.move, firstNode.getSelection(), nodeList, this.options, workingCopy, workingCopy.getRepositoryContext());
    }

    dialog.setTask(new CopyMoveTask(this, workingCopy, dialog));
  }

  final LocalizedString getDescription() {
    return Messages.get(this.move ? "Move" : "Copy");
  }

  /**
   * Returns true only if the selection is non-null, non-empty, has a nonzero node count and a
   * root, and, for each node in the set, the node is non-null, the selection is recursive and the
   * node cannot recurse. The first node failing any of these returns false.
   */
  private static boolean isSimpleSelection(NodeSelection nodeSelection) {
    if (nodeSelection != null && !nodeSelection.isEmpty() && nodeSelection.getNodeCount() != 0 && nodeSelection.getRoot() != null) {
      Set nodeSet = nodeSelection.getNodes();
      Iterator iterator = nodeSet.iterator();

      while (true) {
        SvnNode node;
        do {
          if (!iterator.hasNext()) {
            return true;
          }
          node = (SvnNode) iterator.next();
        } while (node != null && nodeSelection.isRecursive() && !node.canRecurse());
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * A move accepts missing, unchanged, modified, removed or conflicted sources, while a copy
   * accepts only missing or removed ones.
   */
  private static boolean isTransferableStatus(boolean move, StatusKind statusKind) {
    if (move) {
      return statusKind == StatusKind.MISSING || statusKind == StatusKind.UNCHANGED || statusKind == StatusKind.MODIFIED || statusKind == StatusKind.REMOVED || statusKind == StatusKind.CONFLICTED;
    }
    return statusKind == StatusKind.MISSING || statusKind == StatusKind.REMOVED;
  }
}
