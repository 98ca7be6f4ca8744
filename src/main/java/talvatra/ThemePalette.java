/*
 * Holds theme entries as a map from string keys to string values; a value is a hex color, the name
 * of another entry, or an expression. load merges Properties, and the put overloads store colors
 * as "#" plus six hex digits. writeDefaults writes all entries as a commented-out properties
 * template for users to edit.
 */
package talvatra;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemePalette
{
	/**
	 * Holds String keys and String values only; load skips any other pairs.
	 */
	private final Map colors;

	public ThemePalette()
	{
        this.colors = new HashMap<>();
	}

	public ThemePalette(@NotNull Properties properties)
	{
        this.colors = new HashMap<>();
		this.load(properties);
	}

	@Nullable
	public String get(@NotNull String key)
	{
		return (String)this.colors.get(key);
	}

	/**
	 * Adds to the existing entries, and a key already present is overwritten. Keys or values that
	 * are not Strings are logged at debug level and skipped.
	 */
	public void load(@NotNull Properties properties)
	{
		Iterator iterator = properties.entrySet().iterator();

		while(true)
		{
			while(iterator.hasNext())
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				Object key = entry.getKey();
				Object value = entry.getValue();
				if(key instanceof String&& value instanceof String)
				{
					this.colors.put(key, value);
				}
				else
				{
					LoggerFactory.getLogger("theme").debug("invalid " + key + " -> " + value);
				}
			}

			return;
		}
	}

	public void put(@NotNull String key, @NotNull String value)
	{
		this.colors.put(key, value);
	}

	public void put(@NotNull String key, @NotNull Color color)
	{
		this.putRgb(key, color.getRed(), color.getGreen(), color.getBlue());
	}

	public void put(@NotNull String key, @NotNull RGB rgb)
	{
		this.putRgb(key, rgb.red, rgb.green, rgb.blue);
	}

	/**
	 * Any value not starting with "#" is collected as a possible constant name. The header logic
	 * below writes each header once, at the first name of its kind, so the grouping relies on the
	 * sort placing constant names together ahead of the rest.
	 */
	public void writeDefaults(@NotNull String editorThemeKey, @NotNull String fallbackKey, @NotNull String fallbackValue, @NotNull BufferedWriter writer) throws IOException
	{
        List names = new ArrayList<>();
        Set constants = new HashSet<>();
        Iterator keyIterator = this.colors.keySet().iterator();

		while(keyIterator.hasNext())
		{
			String key = (String)keyIterator.next();
			names.add(key);
			String value = (String)this.colors.get(key);
			if(value != null && !value.startsWith("#"))
			{
				constants.add(value);
			}
		}

		names.sort(ComparatorFactory.filtered(new ConstantNameFilter(this, constants), Comparators.ALPHABETICAL));
		writer.write("# This file lists the color values of the default dark theme.");
		writer.newLine();
		writer.write("# Each line starting with a # is a comment.");
		writer.newLine();
		writer.write("# To overwrite certain colors remove the leading # and change the color values.");
		writer.newLine();
		writer.newLine();
		writer.write("# The \"" + fallbackKey + "\" line defines which color definitions to use if none is found here.");
		writer.newLine();
		// The fallback line is written active, unlike every other entry.
		writer.write(fallbackKey + "=" + fallbackValue);
		writer.newLine();
		writer.newLine();
		writer.write("# The \"" + editorThemeKey + "\" line determines what editor theme should be used by default (\'light\' or \'dark\').");
		writer.newLine();
		// Written commented out, showing the stored value or "dark" when there is none. The key is
		// then removed from the list so that it is not written twice.
		writer.write("#" + editorThemeKey + "=" + this.colors.getOrDefault(editorThemeKey, "dark"));
		writer.newLine();
		writer.newLine();
		names.remove(editorThemeKey);
		boolean constantsHeaderWritten = false;
		boolean colorsHeaderWritten = false;
		Iterator nameIterator = names.iterator();

		while(nameIterator.hasNext())
		{
			String name = (String)nameIterator.next();
			if(constants.contains(name))
			{
				if(!constantsHeaderWritten)
				{
					writer.write("# A few color constants that can be used below (#rrggbb):");
					writer.newLine();
					constantsHeaderWritten = true;
				}
			}
			else if(!colorsHeaderWritten)
			{
				writer.newLine();
				writer.write("# These entries define the actual colors, either by using an explicit color (#rrggbb) or a color name.");
				writer.newLine();
				writer.write("# \"inherit\" means to use the parent control\'s color, \"default\" to use the component\'s default color.");
				writer.newLine();
				colorsHeaderWritten = true;
			}

			// Every entry is written commented out, so the template changes nothing until a user
			// removes the "#".
			writer.write("#" + name + "=" + this.colors.get(name));
			writer.newLine();
		}

	}

	private void putRgb(String key, int red, int green, int blue)
	{
		// Each channel is masked to 0–255 and packed into one number, e.g. (255, 128, 0) gives
		// 0xFF8000, written as "#" plus six hex digits.
		this.colors.put(key, "#" + Strings.toHex(((red & 255) << 16) + ((green & 255) << 8) + (blue & 255), 6));
	}
}
