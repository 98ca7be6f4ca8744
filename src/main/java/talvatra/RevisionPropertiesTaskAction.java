/*
 * Submits a RevisionPropertiesTask that replays property history onto the property session's
 * revisions. The action is enabled for a non-empty selection while the session reports changes.
 * Performing it takes the location from the item selection, the revisions from the session via
 * getRevisions(false), and the context's editor, and hands the task to the task runner.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RevisionPropertiesTaskAction extends FileAction {

  private final ClientContext clientContext;
  private final ItemSelection itemSelection;
  private final PropertyContext properties;
  private final TaskRunner taskRunner;

  public RevisionPropertiesTaskAction(@NotNull FileSelection selection,
                                      ItemSelection itemSelection,
                                      PropertyContext properties,
                                      TaskRunner taskRunner,
                                      ClientContext clientContext) {
    super(selection);
    this.itemSelection = itemSelection;
    this.properties = properties;
    this.taskRunner = taskRunner;
    this.clientContext = clientContext;
    initialize();
  }

  protected boolean isEnabled(@NotNull FileSelection selection) {
    if (selection.isEmpty()) {
      return false;
    }

    // Beyond being non-empty, the selection's contents do not matter; only the session's pending
    // changes decide.
    return properties.getSession().hasChanges();
  }

  protected void submitPropertiesTask(@NotNull FileSelection selection) {
    RevisionLocation location = itemSelection.getLocation();
    ActionContext ctx = selection.createSvnEnvironment();
    List<RevisionEntry> revisions = properties.getSession().getRevisions(false);

    PropertyEditor editor = properties.getEditor();
    // The same session object is passed to the task, which opens and closes it around the fetch.
    RevisionPropertiesTask task = new RevisionPropertiesTask(ctx, clientContext, location, revisions, editor, properties.getSession());
    taskRunner.submit(task);
  }

  @Override
  protected void performAction(@NotNull Object selection) {
    submitPropertiesTask((FileSelection) selection);
  }

  @Override
  protected boolean isActionEnabled(@NotNull Object selection) {
    return isEnabled((FileSelection) selection);
  }
}
