package talvatra;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

public abstract class StyledTextEditor extends StyledTextHolder
    implements TextEditActions {

  protected StyledTextEditor(@NotNull StyledText styledText) {
    super(styledText);
  }

  @Override
  public void cut() {
    styledText.invokeAction(ST.CUT);
  }

  @Override
  public void paste() {
    styledText.invokeAction(ST.PASTE);
  }

  @Override
  public void insertText(String doc) {
    // StyledText inserts at the caret and replaces any selection.
    styledText.insert(doc);
  }

  @Override
  public void replaceRange(int midPoint,
                           int cursor,
                           String charPressed) {
    // The values are passed on as start offset, length and replacement text, the order
    // replaceTextRange expects.
    styledText.replaceTextRange(midPoint, cursor, charPressed);
  }
}
