/*
 * Supplies a text column showing the full URL string of each selected revision.
 */
package talvatra;

class RevisionTextRowValue extends RowValue {
  /**
   * Replaces RowValue's availability check, so a row is available exactly when its item has a URL;
   * this keeps getRevisionText from dereferencing a null URL.
   */
  @Override
  protected boolean isAvailable(RevisionRef item, FileSelection selection) {
    return item.getUrl() != null;
  }

  protected String getRevisionText(RevisionRef item, FileSelection selection) {
    return item.getUrl().toUrlString();
  }

  @Override
  protected boolean isElementAvailable(Object element, Object context) {
    return isAvailable((RevisionRef) element, (FileSelection) context);
  }

  @Override
  protected String getElementText(Object element, Object context) {
    return getRevisionText((RevisionRef) element, (FileSelection) context);
  }

  @Override
  protected Iterable getElements(Object context) {
    return super.getItems((FileSelection) context);
  }
}
