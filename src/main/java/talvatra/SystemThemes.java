/*
 * Builds a color palette for an SWT display from its system list, widget, selection and status
 * colors. It stores them raw, blended or adjusted under widget style keys in a new ThemePalette.
 * Choices branch on the host platform, on dark mode as reported by SelectionColorKeys, and on the
 * alternating-row property read at class load. Most derived colors come from the SwtDisplay and
 * ColorBlend helpers, while the speed-search background uses the local channel-wise blendRgb. Each
 * call returns a fresh palette.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public class SystemThemes {
  /**
   * Read once during class initialization, so a later change to the property is not seen by later
   * createTheme calls.
   */
  private static final boolean alternatingRowsAllowed = new AlternatingRowColorsProp().getValue();
  @NotNull
  public static ThemePalette createTheme(@NotNull Display display) {
    // These system colors are fetched once and reused below, though some later keys fetch the same
    // colors again straight from the display.
    Color systemBackground = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    Color systemForeground = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    Color systemWidgetBackground = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    Color systemHighlight = display.getSystemColor(SWT.COLOR_LIST_SELECTION);
    Color systemError = display.getSystemColor(SWT.COLOR_RED);
    Color systemSuccess = display.getSystemColor(SWT.COLOR_GREEN);
    Color systemInformation = display.getSystemColor(SWT.COLOR_YELLOW);
    ThemePalette result = new ThemePalette();

    // These three keys get the string "highlight" as their value instead of a color.
    result.put("label.background#highlight", "highlight");
    result.put("checkbox.background#highlight", "highlight");
    result.put("radiobutton.background#highlight", "highlight");

    result.put("selection", systemHighlight);

    // On Mac no dangerous-button foreground is stored, so that key stays absent from the palette.
    if (!HostPlatform.isMac()) result.put("button.foreground#dangerous", SwtDisplay.blendColors(systemForeground, systemError, 0.7));

    result.put("shell.background#popup.failure", SwtDisplay.blendColors(systemBackground, systemError,0.2));
    result.put("shell.background#popup.success", SwtDisplay.blendColors(systemBackground, systemSuccess,0.2));
    result.put("shell.background#popup.info", SwtDisplay.blendColors(systemBackground, systemInformation,0.1));

    // Dark mode on any platform stores a fixed light tooltip background. Light mode stores one
    // only on Linux, so on other platforms in light mode the key is absent.
    if (SelectionColorKeys.isDarkMode(display)) {
      result.put("shell.background#tooltip", new RGB(0xfa, 0xf8, 0xf2));
    } else if (HostPlatform.isLinux()) {
      result.put("shell.background#tooltip", SwtDisplay.blendColors(systemBackground, systemForeground, 0.1));
    }

    result.put("composite.background#banner", ColorBlend.blend(systemWidgetBackground, ColorBlend.neutral, 0.25));
    result.put("composite.background#instructions", display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    result.put("composite.background#list", display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    result.put("composite.foreground#disabled", display.getSystemColor(SWT.COLOR_DARK_GRAY));
    result.put("composite.foreground#wizard.step.disabled", display.getSystemColor(SWT.COLOR_DARK_GRAY));

    // Computed once so that the composite and table filter backgrounds for the same state get
    // identical colors.
    RGB systemInfo = SwtDisplay.blendColors(systemBackground, systemInformation, 0.1);
    RGB systemWarning = SwtDisplay.blendColors(systemBackground, systemError, 0.1);
    result.put("composite.background#filter.searchHidden", systemInfo);
    result.put("composite.background#filter.warning", systemWarning);

    // The table background is stored only off Mac and only while the property is false; in every
    // other case the key is absent.
    if (!HostPlatform.isMac()) {
      if (!alternatingRowsAllowed) {
        result.put("table.background", display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
      }
    }
    result.put("table.background#filter.searchHidden", systemInfo);
    result.put("table.background#filter.warning", systemWarning);

    // Shared by the table and tree gray variants so both stay the same.
    Color tableGrey = ColorBlend.blend(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), display.getSystemColor(SWT.COLOR_LIST_BACKGROUND), 0.33);
    result.put("table.background#gray", tableGrey);
    result.put("table.dropFeedback", ColorBlend.blend(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND), display.getSystemColor(SWT.COLOR_LIST_FOREGROUND), 0.75));

    result.put("tree.background#gray", tableGrey);

    result.put("tabFolder.background", systemBackground);
    result.put("tabFolder.foreground", display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
    result.put("tabFolder.border", display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
    result.put("tabFolder.hover", ColorBlend.blend(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), systemHighlight, 0.15));

    result.put("tabbedBar.border", display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
    result.put("tabbedBar.hover", ColorBlend.blend(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), systemHighlight, 0.15));

    // Mixed toward pure red with the local blendRgb. With a white background (255,255,255) and
    // factor 0.2, the result is (255,204,204).
    result.put("text.background#speedSearch.notFound", blendRgb(systemBackground.getRGB(), new RGB(255, 0, 0), 0.2));

    // Both branches set the same five keys with different values, and only the Mac branch also
    // sets tabbedBar.topBackground.
    if (HostPlatform.isMac()) {
      result.put("categories.background", ColorBlend.blend(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND), 0.03));
      result.put("menuCombo.background", ColorBlend.blend(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), display.getSystemColor(SWT.COLOR_LIST_BACKGROUND), 0.75));

      // One adjusted value feeds both the dock tab selection foreground and the toolbar selected
      // highlight.
      RGB systemHighlightHigh = SwtDisplay.adjustColorHsb(systemHighlight, 2.0, 0.9);
      result.put("dockTabFolder.selection.foreground#selected", systemHighlightHigh);

      result.put("toolBar.hover", SwtDisplay.blendColors(systemBackground, systemHighlight, 0.8));
      result.put("toolBar.background.selected.highlight", systemHighlightHigh);

      result.put("tabbedBar.topBackground", ColorBlend.blend(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), display.getSystemColor(SWT.COLOR_LIST_BACKGROUND), 0.75));
    } else {
      result.put("categories.background", display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
      result.put("menuCombo.background", display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

      result.put("dockTabFolder.selection.foreground#selected", systemHighlight);

      result.put("toolBar.hover", SwtDisplay.blendColors(systemBackground, systemHighlight, 0.35));
      result.put("toolBar.background.selected.highlight", systemHighlight);
    }
    // The dark-mode branch and the final branch store the same four entries. The Mac light-mode
    // branch stores a foreground only for getForegroundKey(true), so the false variant stays
    // absent.
    if (SelectionColorKeys.isDarkMode(display)) {
      result.put(SelectionColorKeys.getKey(true), SelectionColorKeys.getColor(display, true));
      result.put(SelectionColorKeys.getKey(false), SelectionColorKeys.getColor(display, false));
      result.put(SelectionColorKeys.getForegroundKey(true), display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
      result.put(SelectionColorKeys.getForegroundKey(false), display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
    } else if (HostPlatform.isMac()) {
      result.put(SelectionColorKeys.getKey(true), SelectionColorKeys.getColor(display, true));
      result.put(SelectionColorKeys.getKey(false), SelectionColorKeys.getColor(display, false));
      result.put(SelectionColorKeys.getForegroundKey(true), display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
    } else {
      result.put(SelectionColorKeys.getKey(true), SelectionColorKeys.getColor(display, true));
      result.put(SelectionColorKeys.getKey(false), SelectionColorKeys.getColor(display, false));
      result.put(SelectionColorKeys.getForegroundKey(true),display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
      result.put(SelectionColorKeys.getForegroundKey(false), display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
    }
    result.put("tree.foreground", display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));

    return result;
  }

  /**
   * Mixes each channel linearly: factor 0 yields from's values and factor 1 yields to's values.
   */
  private static RGB blendRgb(RGB from, RGB to, double factor) {
    return new RGB(
        blendChannel(from.red, to.red, factor),
        blendChannel(from.green, to.green, factor),
        blendChannel(from.blue, to.blue, factor));
  }

  /**
   * Rounds the weighted sum and clamps it to 0..255, which only matters when factor lies outside
   * 0..1. For example, from 100, to 200 and factor 2.0 give a sum of 300, which is clamped to 255.
   */
  private static int blendChannel(int from, int to, double factor) {
    return Math.clamp((int) Math.round(from * (1 - factor) + to * factor), 0, 255);
  }
}
