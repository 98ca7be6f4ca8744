/*
 * Pairs a target path, fixed at construction, with a mutable selected flag that starts as true.
 */
package talvatra;

final class FlaggedPath
{
  private final SvnTarget path;
  private boolean selected;

  public FlaggedPath(SvnTarget path)
  {
    this.path = path;
    this.selected = true;
  }

  public boolean isSelected()
  {
    return this.selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  public SvnTarget getPath()
  {
    return this.path;
  }
}
