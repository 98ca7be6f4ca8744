/*
 * Copies the revision numbers of the selected items to the clipboard as one string, with
 * AppConfig.SEPARATOR between consecutive numbers. isActionVisible and isActionEnabled both go
 * through hasItems, so the action shows and is usable only when getItems(true) returns at least
 * one revision.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CopyRevisionsToClipboardAction extends FileAction {

  public CopyRevisionsToClipboardAction(@NotNull FileSelection selection) {
    super(selection);
    initialize();
  }

  protected boolean hasItems(@NotNull FileSelection selection) {
    if (selection.isEmpty()) {
      return false;
    }

    List<RevisionRef> revs = selection.getItems(true);
    return revs.size() >= 1;
  }

  protected boolean acceptsAll(@NotNull FileSelection selection) {
    return hasItems(selection);
  }

  protected void copyRevisionsToClipboard(@NotNull FileSelection selection) {
    StringBuilder revision = new StringBuilder();

    // The flag keeps the separator off the first number, so revisions 5 and 7 give "5", separator,
    // "7".
    boolean nl = false;
    for (RevisionRef rev : (List<RevisionRef>) selection.getItems(true)) {
      if (nl) {
        revision.append(AppConfig.SEPARATOR);
      }

      nl = true;

      revision.append(rev.getRevisionNumber().getRevision());
    }

    SwtDisplay.copyToClipboard(revision.toString());
  }

  @Override
  protected boolean isActionVisible(@NotNull Object selection) {
    return acceptsAll((FileSelection) selection);
  }

  @Override
  protected void performAction(@NotNull Object selection) {
    copyRevisionsToClipboard((FileSelection) selection);
  }

  @Override
  protected boolean isActionEnabled(@NotNull Object selection) {
    return hasItems((FileSelection) selection);
  }
}
