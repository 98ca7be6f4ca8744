package talvatra;

import java.util.Set;

// Accepts the names that are used as color constants by other entries.
class ConstantNameFilter extends AbstractFilter
{
	/**
	 * Names that other palette entries use as values.
	 */
	final Set names;

	ConstantNameFilter(ThemePalette palette, Set names)
	{
		this.names = names;
	}

	protected boolean contains(String name)
	{
		return this.names.contains(name);
	}

	@Override
	protected boolean accepts(Object value)
	{
		return this.contains((String)value);
	}
}
