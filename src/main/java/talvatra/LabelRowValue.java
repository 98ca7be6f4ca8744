/*
 * Supplies a text column that labels each selected revision with its repository path, found by
 * matching the node's path against the item's URL. When no repository path matches, the label
 * falls back to the repository root URL string.
 */
package talvatra;

class LabelRowValue extends RowValue {
  protected String getLabel(RevisionRef item, FileSelection selection) {
    // The node info is used without a null check, so the selection must hold node info for every
    // listed item.
    NodeInfo node = selection.getNodeInfo(item);
    RepositoryUrl url = item.getUrl();
    RepoPath path = url.findRepoPath(node.getPath());
    return path != null ? path.asString() : url.getRepoRoot().toUrlString();
  }

  @Override
  protected boolean isElementAvailable(Object element, Object context) {
    return super.isAvailable((RevisionRef) element, (FileSelection) context);
  }

  @Override
  protected String getElementText(Object element, Object context) {
    return getLabel((RevisionRef) element, (FileSelection) context);
  }

  @Override
  protected Iterable getElements(Object context) {
    return super.getItems((FileSelection) context);
  }
}
