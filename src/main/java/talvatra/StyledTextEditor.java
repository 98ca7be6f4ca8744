/*
 * Implements the text edit actions by forwarding each one to the wrapped StyledText. Cut and paste
 * go through StyledText actions, while insertion and range replacement use its text methods.
 */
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
  public void insertText(String text) {
    styledText.insert(text);
  }

  @Override
  public void replaceRange(int start,
                           int length,
                           String text) {
    // start and length are character offsets into the widget's text; SWT rejects a range that
    // reaches outside it.
    styledText.replaceTextRange(start, length, text);
  }
}
