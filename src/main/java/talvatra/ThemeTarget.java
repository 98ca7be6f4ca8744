/*
 * Contract for components that restyle themselves from a supplied ThemeColors lookup.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public interface ThemeTarget {
  void applyTheme(@NotNull ThemeColors themeColors);
}
