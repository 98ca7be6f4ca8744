/*
 * Edits the svn:mergeinfo property of one target. Only when the current properties are either
 * empty or exactly that one property does it return a change. Applying the change opens a
 * MergeInfoEditor seeded with the current value, and that editor is wired to a task that writes
 * the edited text back.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MergeInfoPropertyEditor extends PropertyDefinition {

  final WorkingCopy context;

  public MergeInfoPropertyEditor(
      final @NotNull SvnTarget target,
      final WorkingCopy context
  ) {
    super(target, "svn:mergeinfo");
    this.context = context;
  }

  @Override
  protected @Nullable PropertyChange createPropertyChange(
      final @NotNull SvnTarget target,
      final @NotNull List properties,
      final @NotNull OperationContext operationContext
  ) {
    String propertyValue;
    // No property yet starts the editor with a null value. One svn:mergeinfo property starts it
    // with its text. Any other property list yields no change at all.
    if (properties.isEmpty()) {
      propertyValue = null;
    }
    else if (properties.size() == 1 && ((SvnProperty) properties.getFirst()).getName().equals("svn:mergeinfo")) {
      propertyValue = ((SvnProperty) properties.getFirst()).getTextValue();
    }
    else {
      return null;
    }
    // The value is captured now, and the editor opens only when the change is applied with an
    // authentication.
    return authentication -> applyMergeInfo(propertyValue, target, authentication);
  }

  private void applyMergeInfo(
      final String propertyValueOriginal,
      final SvnTarget target,
      final Authentication authentication
  ) {
    final MergeInfoEditor mergeInfoEditor = new MergeInfoEditor(propertyValueOriginal, authentication);
    mergeInfoEditor.setTask(new SetMergeInfoTask(this, mergeInfoEditor, target));
  }
}
