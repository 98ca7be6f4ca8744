package talvatra;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

public interface ThemeColors {
  /**
   * Returns the theme color for the given key, or null if the theme defines none.
   */
  @Nullable
  Color getColor(String key);

  /**
   * Variant with an optional secondary key and derivative color; may still return null.
   */
  @Nullable
  Color getColor(String key, @Nullable String secondaryKey, @Nullable Color derivative);
}
