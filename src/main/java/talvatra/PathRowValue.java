/*
 * Supplies a text column giving each selected revision's file name, as FileUtil.getName extracts
 * it from the location path of the revision's path revision. Rows with no path revision in the
 * selection get null text. Availability and the row list come from RowValue.
 */
package talvatra;

import com.miratra.q.io.FileUtil;

import org.jetbrains.annotations.Nullable;

class PathRowValue extends RowValue {
  @Nullable
  protected String getFileName(RevisionRef item, FileSelection selection) {
    PathRevision pathRev = selection.getPathRevision(item);
    return pathRev != null ? FileUtil.getName(pathRev.getLocation().getPathString()) : null;
  }

  @Override
  protected boolean isElementAvailable(Object element, Object context) {
    return super.isAvailable((RevisionRef) element, (FileSelection) context);
  }

  @Override
  @Nullable
  protected String getElementText(Object element, Object context) {
    return getFileName((RevisionRef) element, (FileSelection) context);
  }

  @Override
  protected Iterable getElements(Object context) {
    return super.getItems((FileSelection) context);
  }
}
