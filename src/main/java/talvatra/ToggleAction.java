/*
 * A checkable action that flips its own checked state each time it runs. If an item is selected,
 * it then points that item at its label URL, or at the default URL when there is no label URL. It
 * is enabled for any non-empty selection.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class ToggleAction extends FileAction {

  private final LabelContext context;
  /**
   * Starts false, so the action is created unchecked; isToggled exposes the current state.
   */
  private boolean toggled;

  public ToggleAction(LabelContext context, FileSelection selection) {
    super(selection);
    this.context = context;
    setCheckable(true);
    setChecked(toggled);
    initialize();
  }

  protected boolean isEnabledFor(@NotNull FileSelection selection) {
    return !selection.isEmpty();
  }

  protected void toggle(@NotNull FileSelection selection) {
    toggled = !toggled;
    // The state flips and the check mark updates even when no item is selected and the method
    // returns early.
    setChecked(toggled);

    ItemSelection itemSelection = context.getItemSelection();

    RevisionRef rev = (RevisionRef) itemSelection.getSelectedItem();
    if (rev == null) {
      return;
    }

    RepositoryUrl url = context.getLabelUrl(rev);
    if (url == null) {
      url = context.getDefaults().getDefaultUrl();
    }

    itemSelection.setItem(rev, url);
  }

  public boolean isToggled() {
    return toggled;
  }

  @Override
  protected void performAction(@NotNull Object selection) {
    toggle((FileSelection) selection);
  }

  @Override
  protected boolean isActionEnabled(@NotNull Object selection) {
    return isEnabledFor((FileSelection) selection);
  }
}
