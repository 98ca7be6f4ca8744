/*
 * Detail renderer whose description is the entry's own label, shown after the base class's status
 * note.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class VersionDescriptionRenderer extends UpdateDetailsRenderer {
  public VersionDescriptionRenderer(@NotNull ColumnContext policy) {
    super(policy);
  }

  @NotNull
  @Override
  protected String getDescription(@NotNull TransactionEntry updateEntry) {
    return updateEntry.getLabel();
  }
}
