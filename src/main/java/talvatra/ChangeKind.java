/*
 * Fixed set of change kinds, each pairing a display label with an icon taken from the
 * commit-changes icon set and a running ordinal.
 */
package talvatra;

public final class ChangeKind
{
	/**
	 * Declared before the constants so it is already set when their initializers call getIcon.
	 */
	private static final StatefulIcon images = com.miratra.talvatra.ResourceIcons.getCommitChangesIcon();
	/**
	 * Static initializers run in declaration order, so REMOVE gets ordinal 0, ADD 1 and so on up
	 * to UNCOMMITTABLE with 6; these ordinals are not the ChangeKindCodes values used to pick
	 * icons.
	 */
	private static int ordinalCounter;
	public static final ChangeKind REMOVE = new ChangeKind( "Remove", images.getIcon( 0, ChangeKindCodes.ACTION_REMOVE ), ordinalCounter++ );
	public static final ChangeKind ADD = new ChangeKind( "Add", images.getIcon( 0, ChangeKindCodes.ACTION_ADD ), ordinalCounter++ );
	public static final ChangeKind COPY = new ChangeKind( "Copy", images.getIcon( 0, ChangeKindCodes.ACTION_COPY ), ordinalCounter++ );
	public static final ChangeKind MOVE = new ChangeKind( "Move", images.getIcon( 0, ChangeKindCodes.ACTION_MOVE ), ordinalCounter++ );
	public static final ChangeKind REPLACE = new ChangeKind( "Replace", images.getIcon( 0, ChangeKindCodes.ACTION_REPLACE ), ordinalCounter++ );
	public static final ChangeKind MODIFY = new ChangeKind( "Modify", images.getIcon( 0, ChangeKindCodes.ACTION_MODIFY ), ordinalCounter++ );
	/**
	 * Uses the same icon code as MODIFY, so only its label and ordinal set it apart.
	 */
	public static final ChangeKind UNCOMMITTABLE = new ChangeKind( "Uncommittable", images.getIcon( 0, ChangeKindCodes.ACTION_MODIFY ), ordinalCounter++ );
	private final String label;
	private final Badge icon;
	private final int ordinal;

	private ChangeKind(String name, Badge icon, int i)
	{
		label = name;
		this.icon = icon;
		ordinal = i;
	}

	public String getLabel()
	{
		return label;
	}

	public Badge getIcon()
	{
		return icon;
	}

	public int getOrdinal()
	{
		return ordinal;
	}
}
