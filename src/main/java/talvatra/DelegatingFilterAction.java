/*
 * Wraps a SelectionFilter as a file action. The action is visible and enabled when the selection
 * is non-empty and the filter accepts it, and performing it calls the filter's apply on that
 * selection.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class DelegatingFilterAction extends FileAction {

  private final SelectionFilter filter;

  public DelegatingFilterAction(@NotNull FileSelection selection, @NotNull SelectionFilter filter) {
    super(selection);
    this.filter = filter;
    initialize();
  }

  /**
   * An empty selection is rejected before the filter is asked, so this path never passes the
   * filter an empty selection.
   */
  protected boolean accepts(@NotNull FileSelection selection) {
    if (selection.isEmpty()) {
      return false;
    } else {
      return filter.accepts(selection);
    }
  }

  protected boolean acceptsAll(@NotNull FileSelection selection) {
    return accepts(selection);
  }

  protected void applyTo(@NotNull FileSelection selection) {
    filter.apply(selection);
  }

  @Override
  protected boolean isActionVisible(@NotNull Object selection) {
    return acceptsAll((FileSelection) selection);
  }

  @Override
  protected void performAction(@NotNull Object selection) {
    applyTo((FileSelection) selection);
  }

  @Override
  protected boolean isActionEnabled(@NotNull Object selection) {
    return accepts((FileSelection) selection);
  }
}
