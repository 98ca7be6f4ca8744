/*
 * Supplies a text column that labels each selected revision with its repository path, followed by
 * a comma and its revision number. When the item's URL yields no repository path for the node's
 * path, the label is the repository root URL alone, without the revision.
 */
package talvatra;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class RevisionLabelRowValue extends RowValue {
  protected String getLabelWithRevision(RevisionRef item, FileSelection selection) {
    // The node info is dereferenced directly, so the selection must hold node info for the item.
    NodeInfo node = selection.getNodeInfo(item);
    RepositoryUrl url = item.getUrl();
    RepoPath path = url.findRepoPath(node.getPath());

    Iterable items = super.getItems(selection);

    // collect unique transactions
    Set<TransactionEntry> transactions = new HashSet<>();
    List<TransactionEntry> txList = new ArrayList<>();
    for (RevisionRef ref : (Iterable<RevisionRef>) items) {
      if (ref instanceof PathItem) {
        TransactionEntry tx = ((PathItem) ref).getTransactionEntry();
        if (transactions.add(tx)) {
          txList.add(tx);
        }
      }
    }

    String revisionString = String.valueOf(item.getRevisionNumber().getRevision());
    // A path whose asString is trunk/a.txt at revision 42 gives "trunk/a.txt,42"; the comma goes
    // in with no space.
    return path != null ? path.asString().concat("," + revisionString) : url.getRepoRoot().toUrlString();
  }

  @Override
  protected boolean isElementAvailable(Object element, Object context) {
    return super.isAvailable((RevisionRef) element, (FileSelection) context);
  }

  @Override
  protected String getElementText(Object element, Object context) {
    return getLabelWithRevision((RevisionRef) element, (FileSelection) context);
  }

  @Override
  protected Iterable getElements(Object context) {
    return super.getItems((FileSelection) context);
  }
}
