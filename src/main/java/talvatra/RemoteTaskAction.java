/*
 * Submits a RemoteOperation for a single selected revision. isSingleSelection controls visibility
 * and enablement; it needs exactly one item from getItems(true, false, false). startRemoteTask
 * reads that item again and builds a target from its URL and revision. The operation receives the
 * selection's environment, the client context, and the timeout and retry count from the
 * selection's remote options, and is then submitted to the task runner.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RemoteTaskAction extends FileAction {

  private final ClientContext clientContext;
  private final TaskRunner taskRunner;

  public RemoteTaskAction(@NotNull FileSelection selection,
                          TaskRunner taskRunner,
                          ClientContext clientContext) {
    super(selection);
    this.taskRunner = taskRunner;
    this.clientContext = clientContext;
    initialize();
  }

  protected boolean isSingleSelection(@NotNull FileSelection selection) {
    if (selection.isEmpty()) {
      return false;
    }

    return selection.getItems(true, false, false).size() == 1;
  }

  protected void startRemoteTask(@NotNull FileSelection selection) {
    SelectionInfo selectionInfo = selection.getSelectionInfo();

    List<RevisionRef> revisions = selection.getItems(true, false, false);
    // Holds only when isSingleSelection passed for the same selection state. This uses the same
    // three-flag getItems call, so both see the same items.
    Assertions.check(revisions.size() == 1);

    RevisionRef item = revisions.getFirst();

    RemoteOptions options = selectionInfo.getOptions();

    RepositoryUrl url = item.getUrl();
    ActionContext env = selection.createSvnEnvironment();
    RemoteOperation task = new RemoteOperation(TargetFactory.create(url, item.getRevisionNumber().getRevision()), env, clientContext, options.getTimeout(), options.getRetries());
    taskRunner.submit(task);
  }

  protected boolean acceptsAll(@NotNull FileSelection selection) {
    return isSingleSelection(selection);
  }

  @Override
  protected boolean isActionVisible(@NotNull Object selection) {
    return acceptsAll((FileSelection) selection);
  }

  @Override
  protected void performAction(@NotNull Object selection) {
    startRemoteTask((FileSelection) selection);
  }

  @Override
  protected boolean isActionEnabled(@NotNull Object selection) {
    return isSingleSelection((FileSelection) selection);
  }
}
