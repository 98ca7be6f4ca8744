/*
 * Supplies a text column of revision numbers. getItems replaces the selection's rows with their
 * distinct transaction entries when any row is a PathItem, and keeps the rows as given otherwise.
 * getElements uses that overridden list, so PathItem rows that share a transaction show as one
 * row.
 */
package talvatra;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class RevisionNumberRowValue extends RowValue {
  @Override
  protected Iterable getItems(FileSelection selection) {
    final Iterable items = super.getItems(selection);

    // collect unique transactions
    Set<TransactionEntry> transactions = new HashSet<>();
    // The list keeps the order in which entries are first seen, while the set drops repeats: three
    // PathItems across two transactions give two entries.
    List<TransactionEntry> list = new ArrayList<>();

    for (Object obj : items) {
      RevisionRef ref = (RevisionRef) obj;
      if (ref instanceof PathItem) {
        TransactionEntry tx = ((PathItem) ref).getTransactionEntry();
        if (transactions.add(tx)) {
          list.add(tx);
        }
      }
    }

    // If no row is a PathItem, the original iterable is returned unchanged, including any
    // non-PathItem rows.
    if (list.size() > 0) {
      return list;
    } else {
      return items;
    }
  }

  protected String getRevisionNumber(RevisionRef item, FileSelection selection) {
    return String.valueOf(item.getRevisionNumber().getRevision());
  }

  @Override
  protected boolean isElementAvailable(Object element, Object context) {
    return super.isAvailable((RevisionRef) element, (FileSelection) context);
  }

  @Override
  protected String getElementText(Object element, Object context) {
    return getRevisionNumber((RevisionRef) element, (FileSelection) context);
  }

  @Override
  protected Iterable getElements(Object context) {
    return getItems((FileSelection) context);
  }
}
