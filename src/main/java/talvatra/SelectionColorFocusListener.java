/*
 * Hides a StyledText's selection while it lacks focus by painting it in the widget's own colors,
 * and restores the default selection colors by passing null when focus returns.
 */
package talvatra;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class SelectionColorFocusListener implements FocusListener {

  final StyledText text;

  SelectionColorFocusListener(StyledText text) {
    this.text = text;
  }


  public void focusGained(final FocusEvent e) {
    text.setSelectionBackground(null);
    text.setSelectionForeground(null);
  }

  public void focusLost(final FocusEvent e) {
    text.setSelectionBackground(text.getBackground());
    text.setSelectionForeground(text.getForeground());
  }
}
