package talvatra;

/**
 * Adapts FlaggedPath selection to FlagAccessor. Items that are not FlaggedPath fail the cast.
 */
final class FlagHandler extends FlagAccessor
{
  public FlagHandler()
  {
  }

  protected boolean readFlag(FlaggedPath flaggedPath)
  {
    return flaggedPath.isSelected();
  }

  protected void writeFlag(FlaggedPath flaggedPath, boolean value)
  {
    flaggedPath.setSelected(value);
  }

  @Override
  protected void setValue(Object item, boolean value)
  {
    writeFlag((FlaggedPath) item, value);
  }

  @Override
  protected boolean getValue(Object item)
  {
    return readFlag((FlaggedPath) item);
  }
}
