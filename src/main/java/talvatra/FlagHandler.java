/*
 * Maps FlagAccessor's untyped getValue and setValue onto the selected flag of a FlaggedPath.
 */
package talvatra;

class FlagHandler<T> extends FlagAccessor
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
    // The cast to T is unchecked, so an item that is not a FlaggedPath fails with
    // ClassCastException in isChecked or setChecked.
    setChecked((T) item, value);
  }

  @Override
  protected boolean getValue(Object item)
  {
    return isChecked((T) item);
  }

  protected boolean isChecked(T item)
  {
    return readFlag((FlaggedPath) item);
  }

  protected void setChecked(T item, boolean value)
  {
    writeFlag((FlaggedPath) item, value);
  }
}
