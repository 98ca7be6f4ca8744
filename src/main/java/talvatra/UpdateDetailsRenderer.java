/*
 * Base for detail renderers of update entries in the tree. Tree-node calls are cast to Result and
 * delegated. fillDetails takes the TransactionEntry from the result, adds a status note from the
 * column context and then appends the subclass description. Multiple selection is reported as
 * unsupported.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

import talvatra.TreeModel.Result;
import talvatra.TreeModel.TreeNode;

abstract class UpdateDetailsRenderer extends DetailsRendererBase {
  protected final ColumnContext policy;

  @NotNull
  protected abstract String getDescription(@NotNull TransactionEntry updateEntry);

  protected UpdateDetailsRenderer(@NotNull ColumnContext policy) {
    this.policy = policy;
  }

  /**
   * No badge is produced for any result.
   */
  public Badge getDetails(@NotNull Result result, @NotNull RenderContext renderContext) {
    return null;
  }

  public void fillDetails(@NotNull Result result, @NotNull RenderContext renderContext, @NotNull DescriptionBuilder builder) {
    final TransactionEntry updateEntry = (TransactionEntry) result.getItem();
    // An unchanged entry gets only the up-to-date note, even when it is also not selectable; the
    // description follows in every case.
    if (policy.getKind(updateEntry) == RevisionKind.UNCHANGED) {
      builder.append(com.miratra.talvatra.Messages.ALREADY_UP_TO_DATE);
    } else if (!policy.isSelectable(updateEntry)) {
      builder.append(com.miratra.talvatra.Messages.NOT_SELECTABLE);
    }

    builder.append(getDescription(updateEntry));
  }

  @Override
  public boolean allowsMultipleSelection() {
    return false;
  }

  @Override
  public void fillDetails(@NotNull TreeNode node, @NotNull RenderContext renderContext, @NotNull DescriptionBuilder builder) {
    fillDetails((Result) node, renderContext, builder);
  }

  @Override
  public Badge getDetails(@NotNull TreeNode node, @NotNull RenderContext renderContext) {
    return getDetails((Result) node, renderContext);
  }
}
