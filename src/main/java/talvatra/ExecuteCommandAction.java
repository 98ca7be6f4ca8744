/*
 * Runs a command for exactly one selected revision through CommandLauncher. isRunnable controls
 * visibility and enablement. executeCommand looks up the item again, asserts the same conditions,
 * builds a RevisionLocation from the item's URL and revision, and passes a callback that runs the
 * selection's command runner on the path revision of each revision reported back.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExecuteCommandAction extends FileAction {

  private final ClientContext clientContext;
  private final WorkingCopyLock lock;

  public ExecuteCommandAction(@NotNull FileSelection selection, WorkingCopyLock lock, @NotNull ClientContext clientContext) {
    super(selection);
    this.clientContext = clientContext;
    this.lock = lock;
    initialize();
  }

  protected boolean isRunnable(@NotNull FileSelection selection) {
    // A null lock is allowed and skips the lock check.
    if (lock != null && lock.isLocked()) {
      return false;
    }

    if (selection.isEmpty()) {
      return false;
    }

    List<RevisionRef> revisions = selection.getItems(true, true, false);
    if (revisions.size() != 1) {
      return false;
    }

    RevisionRef item = revisions.getFirst();
    return findTarget(item, selection) != null;
  }

  protected boolean acceptsAll(@NotNull FileSelection selection) {
    return isRunnable(selection);
  }

  protected void executeCommand(@NotNull FileSelection selection) {
    SelectionInfo selectionInfo = selection.getSelectionInfo();

    List<RevisionRef> revisions = selection.getItems(true, true, false);
    // Relies on isRunnable having passed for the same selection; the item is read again here
    // rather than kept from that check.
    Assertions.check(revisions.size() == 1);

    RevisionRef item = revisions.getFirst();

    SvnTarget target = findTarget(item, selection);
    Assertions.check(target);

    RevisionLocation location = new RevisionLocation(item.getUrl(), item.getRevisionNumber().getRevision());

    // The callback looks up the selection's path revision for whatever revision the launcher
    // reports, not only for the selected item.
    CommandLauncher.launch(target, location, (rev, log) -> selectionInfo.getCommandRunner().runCommand(selection.getPathRevision(rev), log), clientContext);
  }

  @Nullable
  private SvnTarget findTarget(RevisionRef item, FileSelection selection) {
    PathRevision pathRevision = selection.getPathRevision(item);
    if (pathRevision == null) {
      return null;
    }

    RepositoryUrl revisionUrl = pathRevision.getUrl();
    if (revisionUrl != null && revisionUrl.equals(item.getUrl())) {
      return null;
    }

    return pathRevision.getLocation();
  }

  @Override
  protected boolean isActionVisible(@NotNull Object selection) {
    return acceptsAll((FileSelection) selection);
  }

  @Override
  protected void performAction(@NotNull Object selection) {
    executeCommand((FileSelection) selection);
  }

  @Override
  protected boolean isActionEnabled(@NotNull Object selection) {
    return isRunnable((FileSelection) selection);
  }
}
