/*
 * Owns one SWT font at a time. applyFont builds the new font for the display and hands it to the
 * subclass through onFontChanged, and only afterwards disposes the previous font. disposeFont
 * releases the current font and clears the field, so a later applyFont has nothing old to dispose.
 */
package talvatra;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FontHolder implements FontConsumer {

  private final Display display;

  @Nullable
  private Font font;

  protected FontHolder(Display display) {
    this.display = display;
  }

  @Override
  public final void applyFont(@NotNull FontSpec desc) {
    Font oldFont = font;

    font = desc.createFont(display);
    onFontChanged(font);

    if (oldFont != null) {
      oldFont.dispose();
    }
  }

  protected void disposeFont() {
    if (font != null) {
      font.dispose();
      font = null;
    }
  }

  protected abstract void onFontChanged(@NotNull Font newFont);
}
