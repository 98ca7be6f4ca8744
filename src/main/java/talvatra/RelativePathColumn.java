/*
 * Table column whose cell text is the relative directory of a file's parent node, looked up in the
 * owning tree's map.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

class RelativePathColumn extends LabelProvider {

  final RelativePathTree owner;

  RelativePathColumn(RelativePathTree owner, String title) {
    super(title);
    this.owner = owner;
  }

  public String getRelativePath(@NotNull FileMarker marker) {
    NodeMarker row = marker.getParent();
    // Yields null for a parent node that the last collection did not record.
    return (String) owner.pathsByNode.get(row);
  }

  @Override
  protected boolean isCellSelectable() {
    return false;
  }

  @Override
  @SuppressWarnings("unchecked") public String getText(@NotNull Object element) {
    return getRelativePath((FileMarker)element);
  }
}
