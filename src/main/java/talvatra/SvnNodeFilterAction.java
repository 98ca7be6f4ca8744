/*
 * Opens a ConflictDiff with this action's filter for one item. The item is the entry of a node
 * selection, the target of a pair, or the item behind the entry attributes. The action is
 * selectable for pairs, for several items that include a file, or when the node selection or the
 * attributes match.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class SvnNodeFilterAction extends FilterAction {

  private final Filter filter;

  public SvnNodeFilterAction(@NotNull MainView parentTree, @NotNull Filter filter, @NotNull WorkingCopy workingCopy) {
    super(parentTree, workingCopy);
    this.filter = filter;
    initialize();
  }

  @Override
  protected boolean isSelectable(@NotNull OperationNodes operationNodes, @NotNull NodeSelection nodeSelection, @NotNull Attributes attributes) {
    // This is selectable for a gone + new pair, for several items among which a file, or when
    // either the node selection or the attributes match.
    boolean pairOrFiles = PairOperation.isPair(operationNodes) || (operationNodes.getCount() > 1 && operationNodes.anyMatch(Item::isFile));
    boolean regularSelection = nodeSelection.matches(true);
    boolean embeddedSelection = attributes.matches(true);
    return pairOrFiles || regularSelection || embeddedSelection;
  }

  @Override
  protected void performOnNode(@NotNull MainView parentTree, @NotNull NodeSelection nodeSelection) {
    this.openItem(nodeSelection.getEntry());
  }

  @Override
  protected void performOnPair(@NotNull MainView parentTree, @NotNull OperationNodes operationNodes) {

    // A pair must have a target, or the assertion fails before any view opens.
    this.openItem(Assertions.notNull(operationNodes.getTarget()));
  }

  @Override
  protected void performOnEntry(@NotNull MainView parentTree, @NotNull Attributes attributes) {
    this.openItem(attributes.getItem());
  }

  /**
   * The item must be non-null, because its target is read at once. The resulting diff is shown
   * through the navigator for this action's working copy.
   */
  private void openItem(Item item) {

    ConflictDiff diff = new ConflictDiff(item.getTarget(), this.filter, this.context);
    Navigator.show(this.context, diff);
  }

}
