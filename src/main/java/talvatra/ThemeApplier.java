/*
 * Maps a palette of string theme entries to SWT colors and applies them to widgets as they are
 * skinned. applyTheme picks a per-type method, and most of those call applyControl with a key
 * prefix, which looks up "prefix.foreground" and "prefix.background". The control's style state
 * from ThemeSupport selects "key#state" entries, and the host composite's colors serve as the
 * "inherit" value. Keys go through resolveAlias, which follows name chains and prefers entries
 * suffixed "_osx", "_win" or "_linux". parseColorDepth then turns the final value into a color.
 * initDisplay must run first, because getSystemColor reads the display it stores.
 */
package talvatra;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemeApplier implements ThemeColors
{
	private static final Logger log = LoggerFactory.getLogger("theme");
	private final ThemePalette colors;
	/**
	 * Appended to every lookup key so that a platform entry wins over the plain one, e.g.
	 * "menu.separator_linux" before "menu.separator".
	 */
	private final String platformSuffix;
	private Display display;

	public ThemeApplier(@NotNull ThemePalette colors)
	{
		this.colors = colors;
		this.platformSuffix = "_" + (HostPlatform.isMac() ? "osx" : (HostPlatform.isWindows() ? "win" : "linux"));
	}

    @Override
	@Nullable
	public Color getColor(String key)
	{
		// resolveAlias returns the final value after following names, not a key, or null when the
		// key has no entry at all. Because inherited is null here, an "inherit" value yields null.
		key = this.resolveAlias(key);
		return key != null ? this.parseColor(key, null) : null;
	}

    @Override
	@Nullable
	public Color getColor(String key, @Nullable String state, @Nullable Color inherited)
	{
		// With state "inherit" the caller's color is returned as is; only when there is none does
		// the lookup fall through as if no state were given.
		if(Objects.equals(state, "inherit"))
		{
			if(inherited != null)
			{
				return inherited;
			}

			state = null;
		}

		if(state != null)
		{
			// A state-specific entry such as "table.background#selected" wins; without one the
			// plain key is used with the same inherited color.
			String stateValue = this.resolveAlias(key + "#" + state);
			if(stateValue != null)
			{
				return this.parseColor(stateValue, inherited);
			}
		}

		String value = this.resolveAlias(key);
		if(value != null)
		{
			return this.parseColor(value, inherited);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Stores the display for getSystemColor and registers this applier with ThemeSupport. On
	 * Windows it feeds SWT's internal display flags from "scrollbars.dark", which counts as dark
	 * only when its value is exactly "true".
	 */
	public void initDisplay(@NotNull Display display)
	{
		this.display = display;
		ThemeSupport.attach(display, this);
		if(HostPlatform.isWindows())
		{
			boolean dark = this.getBoolean("scrollbars.dark");
			display.setData("org.eclipse.swt.internal.win32.useDarkModeExplorerTheme", dark);
			display.setData("org.eclipse.swt.internal.win32.useShellTitleColoring", dark);
			display.setData("org.eclipse.swt.internal.win32.menuBarForegroundColor", dark ? new Color(208, 208, 208) : null);
			display.setData("org.eclipse.swt.internal.win32.menuBarBackgroundColor", dark ? new Color(48, 48, 48) : null);
			display.setData("org.eclipse.swt.internal.win32.menuBarBorderColor", dark ? new Color(80, 80, 80) : null);
			display.setData("org.eclipse.swt.internal.win32.Canvas.use_WS_BORDER", dark);
			display.setData("org.eclipse.swt.internal.win32.Combo.useDarkTheme", dark);
			display.setData("org.eclipse.swt.internal.win32.List.use_WS_BORDER", dark);
			display.setData("org.eclipse.swt.internal.win32.Table.use_WS_BORDER", dark);
			display.setData("org.eclipse.swt.internal.win32.Text.use_WS_BORDER", dark);
			display.setData("org.eclipse.swt.internal.win32.Text.useDarkThemeIcons", dark);
			display.setData("org.eclipse.swt.internal.win32.Tree.use_WS_BORDER", dark);
			display.setData("org.eclipse.swt.internal.win32.Table.headerLineColor", this.getColor("table.header.separator"));
			// Set only when the palette yields a color, so a missing or "default" entry leaves
			// SWT's own disabled label color in place.
			Color disabledForeground = this.getColor("label.foreground.disabled");
			if(disabledForeground != null)
			{
				display.setData("org.eclipse.swt.internal.win32.Label.disabledForegroundColor", disabledForeground);
			}

		}
	}

	/**
	 * Widgets that are neither a MenuItem nor a Control, and controls of types not tested below,
	 * are left unchanged.
	 */
	public void applyTheme(@NotNull Widget widget)
	{
		if(widget instanceof MenuItem)
		{
			this.applyMenuItem((MenuItem)widget);
		}
		else if(widget instanceof Control)
		{
			Control control = (Control)widget;
			// A true result from the custom handler means the control was themed there, so the
			// built-in dispatch is skipped.
			if(ThemeSupport.handleCustom(control, this))
			{
				return;
			}

			// Shell, StyledText, Table, Tree and Combo are all SWT Composites, so they are tested
			// here before the generic composite fallback. Within this chain the first matching
			// type wins.
			if(control instanceof Composite)
			{
				if(control instanceof DockTabFolder)
				{
					this.applyDockTabFolder((DockTabFolder)control);
				}
				else if(control instanceof TabFolder)
				{
					this.applyTabFolder((TabFolder)control);
				}
				else if(control instanceof CategoryPanel)
				{
					this.applyCategoryPanel((CategoryPanel)control);
				}
				else if(control instanceof MenuCombo)
				{
					this.applyMenuCombo((MenuCombo)control);
				}
				else if(control instanceof StyledTabFolder)
				{
					this.applyStyledTabFolder((StyledTabFolder)control);
				}
				else if(control instanceof TabbedBar)
				{
					this.applyTabbedBar((TabbedBar)control);
				}
				else if(control instanceof Table)
				{
					this.applyTable((Table)control);
				}
				else if(control instanceof Tree)
				{
					this.applyTree((Tree)control);
				}
				else if(control instanceof Combo)
				{
					this.applyCombo((Combo)control);
				}
				else if(control instanceof ToolBarPanel)
				{
					this.applyToolBar((ToolBarPanel)control);
				}
				else if(control instanceof StyledText)
				{
					this.applyStyledText((StyledText)control);
				}
				else if(control instanceof Shell)
				{
					this.applyShell((Shell)control);
				}
				else
				{
					this.applyComposite((Composite)control);
				}
			}
			else if(control instanceof Button)
			{
				// Check and radio buttons get their own key prefixes. Every other Button style
				// shares the "button" keys.
				int style = control.getStyle();
				if((style & SWT.CHECK) != 0)
				{
					this.applyCheckbox(control);
				}
				else if((style & SWT.RADIO) != 0)
				{
					this.applyRadioButton(control);
				}
				else
				{
					this.applyButton(control);
				}
			}
			else if(control instanceof Label)
			{
				this.applyLabel(control);
			}
			else if(control instanceof Text)
			{
				this.applyText(control);
			}
			else if(control instanceof Sash)
			{
				this.applySash(control);
			}
			else if(control instanceof Link)
			{
				this.applyLink(control);
			}
			else if(control instanceof Scale)
			{
				this.applyScale(control);
			}
			else if(control instanceof Slider)
			{
				this.applySlider(control);
			}
		}

	}

	/**
	 * Only GTK separators are styled, and only through CSS attached as widget data; a missing
	 * "menu.separator" leaves the item untouched.
	 */
	private void applyMenuItem(@NotNull MenuItem item)
	{
		if(HostPlatform.isGtk())
		{
			if((item.getStyle() & SWT.SEPARATOR) != 0)
			{
				Color separatorColor = this.getColor("menu.separator");
				if(separatorColor != null)
				{
					item.setData("org.eclipse.swt.internal.gtk.css", "separator { background-color: #" + this.toHex(separatorColor) + "; }");
				}
			}
		}
	}

	/**
	 * Reads the tree's current colors, so it must run after applyControl has themed them, as
	 * applyTree does. The expander color mixes background and foreground with factor 0.33.
	 */
	private void applyTreeCss(@NotNull Tree tree)
	{
		if(HostPlatform.isGtk())
		{
			Color foreground = tree.getForeground();
			Color background = tree.getBackground();
			StringBuilder css = new StringBuilder();
			css.append("treeview.view.expander").append(" {");
			css.append("color: ");
			ColorBlend.appendHex(ColorBlend.blend(background, foreground, 0.33), css);
			css.append(';');
			css.append('}');
			tree.setData("org.eclipse.swt.internal.gtk.css", css.toString());
		}
	}

	private void applyDockTabFolder(@NotNull DockTabFolder folder)
	{
		this.applyControl(folder, "dockTabFolder");
		String state = ThemeSupport.getStyleState(folder);
		if("selected".equals(state))
		{
			// Only the "selected" state gets a themed selection foreground, falling back to the
			// system list-selection color. Other states clear it.
			folder.setSelectionForeground(Fallbacks.firstNonNull(this.getColor("dockTabFolder.selection.foreground", state, null), folder.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION)));
		}
		else
		{
			folder.setSelectionForeground(null);
		}

		// The selection background uses the state entry, with the host composite's background as
		// the "inherit" value.
		folder.setSelectionBackground(this.getColor("dockTabFolder.selection.background", state, this.findHostComposite(folder).getBackground()));
	}

	private void applyTabFolder(@NotNull TabFolder folder)
	{
		// On macOS a native TabFolder keeps its platform colors.
		if(!HostPlatform.isMac())
		{
			this.applyControl(folder, "tabFolder");
		}
	}

	private void applyStyledTabFolder(@NotNull StyledTabFolder folder)
	{
		this.applyControl(folder, "tabFolder");
		// Each extra color is set only when non-null, so a missing or "default" entry keeps
		// whatever the folder already has.
		Color color = this.getColor("tabFolder.selection.foreground", null, null);
		if(color != null)
		{
			folder.setSelectionForeground(color);
		}

		color = this.getColor("tabFolder.hover", null, null);
		if(color != null)
		{
			folder.setHoverColor(color);
		}

		color = this.getColor("tabFolder.border", null, null);
		if(color != null)
		{
			folder.setBorderColor(color);
		}

	}

	private void applyTabbedBar(@NotNull TabbedBar bar)
	{
		this.applyControl(bar, "tabbedBar");
		Color color = this.getColor("tabbedBar.hover", null, null);
		if(color != null)
		{
			bar.setHoverColor(color);
		}

		color = this.getColor("tabbedBar.border", null, null);
		if(color != null)
		{
			bar.setBorderColor(color);
		}

		color = this.getColor("tabbedBar.topBackground", null, null);
		if(color != null)
		{
			bar.setTopBackground(color);
		}

		color = this.getColor("tabbedBar.selection.foreground", null, null);
		if(color != null)
		{
			bar.setSelectionForeground(color);
		}

	}

	private void applyTable(@NotNull Table table)
	{
		String state = ThemeSupport.getStyleState(table);
		// State "own" means the table manages its own colors, so nothing is changed, not even the
		// GTK CSS.
		if(Objects.equals(state, "own"))
		{
			return;
		}
		Composite host = this.findHostComposite(table);
		// A control without a parent, such as a top-level Shell, inherits the system widget colors
		// instead.
		Color parentBackground = host != null ? host.getBackground() : this.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		Color background = this.getColor("table.background", state, parentBackground);
		if(background != null)
		{
			ThemeSupport.setBackground(background, table);
		}
		else
		{
			// Unlike applyBackground, a null result clears the color whatever the state is.
			table.setBackground(null);
		}

		Color parentForeground = host != null ? host.getForeground() : this.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		Color foreground = this.getColor("table.foreground", state, parentForeground);
		if(foreground != null)
		{
			ThemeSupport.setForeground(foreground, table);
		}
		else
		{
			table.setForeground(null);
		}

		// Header colors fall back to the host's colors when their entry says "inherit".
		Color headerBackground = this.getColor("table.header.background", state, parentBackground);
		Color headerForeground = this.getColor("table.header.foreground", state, parentForeground);
		if(HostPlatform.isGtk())
		{
			StringBuilder css = new StringBuilder();
			if(background != null)
			{
				css.append("treeview:not(:selected) {\n");
				css.append("background-color: #").append(this.toHex(background)).append(";\n");
				css.append("}\n");
			}

			// The variable is reused for the drop feedback color; the host background is no longer
			// needed after the header lookups above.
			parentBackground = this.getColor("table.dropFeedback", state, null);
			if(parentBackground != null)
			{
				css.append("treeview.view:drop(active) {\n");
				css.append("border-color: #").append(this.toHex(parentBackground)).append(";\n");
				css.append("}\n");
			}

			// Replaces any earlier CSS on the table. The string is empty when neither the
			// background nor the drop feedback color is set.
			table.setData("org.eclipse.swt.internal.gtk.css", css.toString());
		}

		// Header setters are guarded so that a failure there is logged and the rest of the theming
		// goes on.
		try
		{
			if(headerBackground != null)
			{
				table.setHeaderBackground(headerBackground);
			}

			if(headerForeground != null)
			{
				table.setHeaderForeground(headerForeground);
			}
		}
		catch(Throwable e)
		{
			log.error(e);
		}

	}

	private void applyTree(@NotNull Tree tree)
	{
		this.applyControl(tree, "tree");
		this.applyTreeCss(tree);
	}

	private void applyMenuCombo(@NotNull MenuCombo combo)
	{
		this.applyControl(combo, "menuCombo");
	}

	private void applyCategoryPanel(@NotNull CategoryPanel panel)
	{
		this.applyControl(panel, "categories");
	}

	private void applyCombo(@NotNull Combo combo)
	{
		// Read-only and editable combos use different keys. The editable prefix also gets a caret
		// color on GTK in applyForeground.
		if((combo.getStyle() & SWT.READ_ONLY) != 0)
		{
			this.applyControl(combo, "combo");
		}
		else
		{
			this.applyControl(combo, "comboEditable");
		}

	}

	private void applyToolBar(@NotNull ToolBarPanel toolBar)
	{
		this.applyControl(toolBar, "toolBar");
		// Set without a null check, so a missing entry passes null to the toolbar.
		toolBar.setSelectionBackground(this.getColor("toolBar.background.selected", null, null));
		toolBar.setSelectionHighlight(this.getColor("toolBar.background.selected.highlight", null, null));
		toolBar.setHoverBackground(this.getColor("toolBar.hover", null, null));
	}

	private void applyStyledText(@NotNull StyledText text)
	{
		this.applyControl(text, "styledText");
		String state = ThemeSupport.getStyleState(text);
		// State "no-selection" keeps the widget's own selection colors; the plain colors above are
		// still applied.
		if(Objects.equals(state, "no-selection"))
		{
			return;
		}
		text.setSelectionBackground(this.getColor(SelectionColorKeys.getKey(true)));
		text.setSelectionForeground(this.getColor(SelectionColorKeys.getForegroundKey(true)));
	}

	private void applyComposite(@NotNull Composite composite)
	{
		this.applyControl(composite, "composite");
	}

	private void applyShell(@NotNull Shell shell)
	{
		this.applyControl(shell, "shell");
		// INHERIT_DEFAULT lets children that have no background of their own draw with the shell's
		// background.
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
	}

	private void applyText(@NotNull Control control)
	{
		// SWT.MULTI makes a Text use the "styledText" keys.
		if((control.getStyle() & SWT.MULTI) == 0)
		{
			this.applyControl(control, "text");
		}
		else
		{
			this.applyControl(control, "styledText");
		}

	}

	private void applyCheckbox(@NotNull Control control)
	{
		this.applyControl(control, "checkbox");
	}

	private void applyRadioButton(@NotNull Control control)
	{
		this.applyControl(control, "radiobutton");
	}

	private void applyButton(@NotNull Control control)
	{
		// On GTK the shell's default button keeps its native look; every other button is themed.
		if(!HostPlatform.isGtk() || control.getShell().getDefaultButton() != control)
		{
			this.applyControl(control, "button");
		}
	}

	private void applySash(@NotNull Control control)
	{
		// Only the background is themed, with no "own" check, and a null result leaves the current
		// color.
		Color background = this.getColor("sash.background", ThemeSupport.getStyleState(control), this.findHostComposite(control).getBackground());
		if(background != null)
		{
			ThemeSupport.setBackground(background, control);
		}

	}

	private void applyLink(@NotNull Control control)
	{
		this.applyControl(control, "link");
	}

	private void applyLabel(@NotNull Control control)
	{
		this.applyControl(control, "label");
	}

	private void applyScale(@NotNull Control control)
	{
		this.applyControl(control, "scale");
	}

	private void applySlider(Control control)
	{
		// Sliders are themed on GTK only.
		if(HostPlatform.isGtk())
		{
			this.applyControl(control, "slider");
		}

	}

	private void applyControl(Control control, String prefix)
	{
		// Reads the state once so that foreground and background use the same state.
		String state = ThemeSupport.getStyleState(control);
		this.applyControlState(control, prefix, state);
	}

	private void applyControlState(Control control, String prefix, @Nullable String state)
	{
		this.applyForeground(control, prefix, state);
		this.applyBackground(control, prefix, state);
	}

	private void applyBackground(Control control, String prefix, @Nullable String state)
	{
		// A null result clears the color only when there is no state. For example, with state
		// "selected" and a "default" value, the previous background stays.
		if(!Objects.equals(state, "own"))
		{
			Composite host = this.findHostComposite(control);
			Color parentBackground = host != null ? host.getBackground() : this.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			Color background = this.getColor(prefix + ".background", state, parentBackground);
			if(background != null)
			{
				ThemeSupport.setBackground(background, control);
			}
			else if(state == null)
			{
				control.setBackground(null);
			}

		}
	}

	private void applyForeground(Control control, String prefix, @Nullable String state)
	{
		if(!Objects.equals(state, "own"))
		{
			Composite host = this.findHostComposite(control);
			Color parentForeground = host != null ? host.getForeground() : this.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
			Color foreground = this.getColor(prefix + ".foreground", state, parentForeground);
			// Same null rule as applyBackground. On GTK, text and editable combo fields also get a
			// caret in the foreground color; this CSS replaces any other CSS data on the control.
			if(foreground != null)
			{
				ThemeSupport.setForeground(foreground, control);
				if(HostPlatform.isGtk())
				{
					if("text".equals(prefix))
					{
						control.setData("org.eclipse.swt.internal.gtk.css", "entry { caret-color: #" + this.toHex(foreground) + "; }");
					}
					else if("comboEditable".equals(prefix))
					{
						control.setData("org.eclipse.swt.internal.gtk.css", "combobox { caret-color: #" + this.toHex(foreground) + "; }");
					}
				}
			}
			else if(state == null)
			{
				control.setForeground(null);
			}

		}
	}

	@NotNull
	private String toHex(Color color)
	{
		// Gives the six hex digits used after "#" in the GTK CSS strings.
		return Strings.toHex(ColorBlend.toRgbValue(color), 6);
	}

	@Nullable
	private Color parseColor(String value, @Nullable Color inherited)
	{
		// Nested derive and blend references may go five levels deep.
		return this.parseColorDepth(value, inherited, 5);
	}

	// Parses "#rrggbb", "inherit", "default", "derive(color, a, b)" and "blend(color1, color2, factor)";
	// depth limits how deeply nested color references are followed.
	@Nullable
	private Color parseColorDepth(String value, @Nullable Color inherited, int depth)
	{
		if(value.startsWith("#"))
		{
			try
			{
				// The digits after "#" are read as one unsigned hex number; text that is not hex
				// is logged and gives null.
				int rgbValue = Integer.parseUnsignedInt(value.substring(1), 16);
				return ColorBlend.fromRgbValue(rgbValue);
			}
			catch(NumberFormatException e)
			{
				log.error("Could not parse color " + value, e);
				return null;
			}
		}
		else if(value.equals("inherit"))
		{
			// "inherit" returns the caller's color, which may itself be null.
			return inherited;
		}
		else if(value.equals("default"))
		{
			return null;
		}
		else if(value.startsWith("derive(") && value.endsWith(")"))
		{
			// Each derive or blend argument is parsed at one level less. Reaching zero stops the
			// recursion, e.g. for an entry that blends a color that refers back to it.
			if(depth == 0)
			{
				log.error("Max depth exceeded " + value);
				return null;
			}
			else
			{
				String arguments = value.substring("derive(".length(), value.length() - ")".length());
				List parts = Strings.split(arguments, ",", false);
				if(parts.size() != 3)
				{
					log.error("Could not parse color " + value);
					return null;
				}
				else
				{
					String baseName = ((String)parts.getFirst()).trim();
					// An argument may be a palette name or a literal such as "#202020" or
					// "inherit"; resolveColorValue handles both.
					Color base = this.resolveColorValue(baseName, inherited, depth - 1);
					if(base == null)
					{
						log.error("Null-value could not be handled " + value);
						return null;
					}
					else
					{
						try
						{
							float first = Float.parseFloat(((String)parts.get(1)).trim());
							float second = Float.parseFloat(((String)parts.get(2)).trim());
							return this.deriveColor(base, first, second);
						}
						catch(NumberFormatException e)
						{
							log.error("Could not parse color " + value);
							return null;
						}
					}
				}
			}
		}
		else if(value.startsWith("blend(") && value.endsWith(")"))
		{
			if(depth == 0)
			{
				log.error("Max depth exceeded " + value);
				return null;
			}
			else
			{
				String arguments = value.substring("blend(".length(), value.length() - ")".length());
				List parts = Strings.split(arguments, ",", false);
				if(parts.size() != 3)
				{
					log.error("Could not parse color " + value);
					return null;
				}
				else
				{
					String firstName = ((String)parts.getFirst()).trim();
					Color firstColor = this.resolveColorValue(firstName, inherited, depth - 1);
					if(firstColor == null)
					{
						log.error("Null-value 1 could not be handled " + value);
						return null;
					}
					else
					{
						String secondName = ((String)parts.get(1)).trim();
						Color secondColor = this.resolveColorValue(secondName, inherited, depth - 1);
						if(secondColor == null)
						{
							log.error("Null-value 2 could not be handled " + value);
							return null;
						}
						else
						{
							try
							{
								float factor = Float.parseFloat(((String)parts.get(2)).trim());
								return this.blendColors(firstColor, secondColor, factor);
							}
							catch(NumberFormatException e)
							{
								log.error("Could not parse color " + value);
								return null;
							}
						}
					}
				}
			}
		}
		else
		{
			// Unknown values give null, just as "default" does, but are logged as a warning.
			log.warn("Could not parse color " + value);
			return null;
		}
	}

	@Nullable
	private Color resolveColorValue(String value, @Nullable Color inherited, int depth)
	{
		// When the argument is the name of an entry, its final value is parsed. Otherwise the
		// argument itself is parsed as a literal.
		String resolved = this.resolveAlias(value);
		if(resolved != null)
		{
			value = resolved;
		}

		return this.parseColorDepth(value, inherited, depth);
	}

	private Color blendColors(Color first, Color second, float factor)
	{
		return ColorBlend.blend(first, second, factor);
	}

	private Color deriveColor(Color color, float first, float second)
	{
		return ColorBlend.fromRgbValue(ColorBlend.derive(color.getRGB(), first, second));
	}

	// Follows up to 5 levels of name references, preferring platform-specific entries.
	@Nullable
	private String resolveAlias(String key)
	{
		// Each pass looks up the current value as a key, first with the platform suffix, and stops
		// at the first miss. For example, "a"→"b" and "b"→"#101010" gives "#101010" on the third
		// pass, because "#101010" has no entry. A first miss returns null, and after five hops the
		// fifth value is returned as it stands.
		String result = null;

		for(int i = 0; i < 5; ++i)
		{
			String value = this.colors.get(key + this.platformSuffix);
			if(value == null)
			{
				value = this.colors.get(key);
			}

			if(value == null)
			{
				break;
			}

			result = key = value;
		}

		return result;
	}

	private Composite findHostComposite(Control control)
	{
		Composite parent;
		// TabFolder ancestors are skipped, so a tab page inherits from the composite that holds
		// the folder. A control with no parent gets null.
		while((parent = control.getParent()) instanceof TabFolder)
		{
			control = parent;
		}

		return parent;
	}

	private boolean getBoolean(String key)
	{
		String value = this.colors.get(key + this.platformSuffix);
		if(value == null)
		{
			value = this.colors.get(key);
		}

		// Only the exact value "true" counts; a missing entry is false.
		return "true".equals(value);
	}

	private Color getSystemColor(int id)
	{
		// Requires initDisplay to have run, or display is still null.
		return this.display.getSystemColor(id);
	}
}
