/*
 * Hands out consecutive integer codes for change actions in a static block, from ACTION_ADD as 0
 * to ACTION_MODIFY as 5, so getCodeCount returns 6 once the class is loaded.
 */
package talvatra;

public final class ChangeKindCodes
{
	public static final int ACTION_ADD;
	public static final int ACTION_REMOVE;
	public static final int ACTION_COPY;
	public static final int ACTION_MOVE;
	public static final int ACTION_REPLACE;
	public static final int ACTION_MODIFY;
	private static int nextCode = 0;

	static
	{
		ACTION_ADD = nextCode++;
		ACTION_REMOVE = nextCode++;
		ACTION_COPY = nextCode++;
		ACTION_MOVE = nextCode++;
		ACTION_REPLACE = nextCode++;
		ACTION_MODIFY = nextCode++;
	}

	public static int getCodeCount()
	{
		return nextCode;
	}
}
