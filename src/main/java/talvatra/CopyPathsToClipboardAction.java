/*
 * Copies the repository paths of the selected revisions to the system clipboard as one string,
 * with AppConfig.SEPARATOR between them. Visibility and enablement both go through hasSelection,
 * which needs a non-empty selection that yields at least one item from getItems(true).
 * performAction builds the joined string and hands it to SwtDisplay.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CopyPathsToClipboardAction extends FileAction {

  public CopyPathsToClipboardAction(@NotNull FileSelection selection) {
    super(selection);
    initialize();
  }

  protected boolean hasSelection(@NotNull FileSelection selection) {
    if (selection.isEmpty()) {
      return false;
    }

    List<RevisionRef> revs = selection.getItems(true);
    return revs.size() >= 1;
  }

  protected boolean acceptsAll(@NotNull FileSelection selection) {
    return hasSelection(selection);
  }

  protected void copyPathsToClipboard(@NotNull FileSelection selection) {
    StringBuilder path = new StringBuilder();

    // The flag is false only for the first item, so separators go between entries and never before
    // or after them: paths a, b, c give "a", separator, "b", separator, "c".
    boolean nl = false;
    for (RevisionRef rev : (List<RevisionRef>) selection.getItems(true)) {
      if (nl) {
        path.append(AppConfig.SEPARATOR);
      }

      nl = true;

      path.append(rev.getRevisionNumber().getPath());
    }

    SwtDisplay.copyToClipboard(path.toString());
  }

  @Override
  protected boolean isActionVisible(@NotNull Object selection) {
    return acceptsAll((FileSelection) selection);
  }

  @Override
  protected void performAction(@NotNull Object selection) {
    copyPathsToClipboard((FileSelection) selection);
  }

  @Override
  protected boolean isActionEnabled(@NotNull Object selection) {
    return hasSelection((FileSelection) selection);
  }
}
