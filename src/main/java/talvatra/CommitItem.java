/*
 * Row model for one change in the commit list: wraps an Operation with its status badge, change
 * kind and lock flag, and keeps a selected flag that can change after construction. Path and file
 * info are read from the change's reference on each call.
 */
package talvatra;

import com.miratra.q.io.FileInfo;
import org.jetbrains.annotations.Nullable;

public final class CommitItem implements CommitRow
{
	private final Badge status;
	private final ChangeKind kind;
	private final Operation change;
	private final String label;
	private final boolean locked;
	private boolean selected;

	public CommitItem(Operation change, Badge status, ChangeKind kind, boolean locked, boolean selected)
	{
		this.change = change;
		this.status = status;
		this.kind = kind;
		this.locked = locked;
		// Computed once here; change must already be set because computeLabel reads it.
		this.label = computeLabel();
		this.selected = selected;
	}

	@Override
	public FileInfo getFileInfo()
	{
		return change.getRef().getFileInfo();
	}

	@Override
	public String toString()
	{
		return getPath();
	}

	public String getPath()
	{
		return change.getRef().getPath();
	}

	public Badge getStatus()
	{
		return status;
	}

	public ChangeKind getKind()
	{
		return kind;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public Operation getChange()
	{
		return change;
	}

	public String getLabel()
	{
		return label;
	}

	public boolean isLocked()
	{
		return locked;
	}

	/**
	 * Gives null when the reference has no source, otherwise the formatted source path.
	 */
	@Nullable
	private String computeLabel()
	{
		ChangeRef ref = change.getRef();
		if (ref.hasNoSource())
		{
			return null;
		}

		return PathFormatter.format( ref.getSource() );
	}
}
