/*
 * Starts a merge task for one selected revision. isMergeable controls visibility and enablement.
 * startMerge derives merge flags from local changes and the path revision's location. It picks a
 * source URL through the branch map of the event found for the target URL, then submits a
 * MergeTask that targets the item's URL at the item's revision.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MergeRevisionAction extends FileAction {

  private final ClientContext clientContext;
  private final boolean allowLocalChanges;
  private final TaskRunner taskRunner;

  public MergeRevisionAction(boolean allowLocalChanges,
                             @NotNull FileSelection selection,
                             TaskRunner taskRunner,
                             ClientContext clientContext) {
    super(selection);
    this.allowLocalChanges = allowLocalChanges;
    this.taskRunner = taskRunner;
    this.clientContext = clientContext;
    initialize();
  }

  protected boolean isMergeable(@NotNull FileSelection selection) {
    if (selection.isEmpty()) {
      return false;
    }

    // When local changes are not allowed, any item from getItems(false) blocks the merge, even if
    // exactly one revision is selected.
    if (!allowLocalChanges && selection.getItems(false).size() > 0) {
      return false;
    }

    // Exactly one item must come from getItems(true, true, false); with two selected revisions the
    // action is disabled.
    return selection.getItems(true, true, false).size() == 1;
  }

  protected boolean acceptsAll(@NotNull FileSelection selection) {
    return isMergeable(selection);
  }

  protected void startMerge(@NotNull FileSelection selection) {
    SelectionInfo selectionInfo = selection.getSelectionInfo();

    List<RevisionRef> revisions = selection.getItems(true, true, false);
    Assertions.check(revisions.size() == 1);

    RevisionRef item = revisions.getFirst();

    // Local changes are counted here with getItems(true, false, false), which is a different
    // filter from the one isMergeable checks.
    boolean hasLocalChanges = selection.getItems(true, false, false).size() > 0;
    PathRevision pathRevision = selection.getPathRevision(item);
    // When the selection has no path revision for the item, the flags carry a null location.
    MergeFlags flags = new MergeFlags(hasLocalChanges, pathRevision != null ? pathRevision.getLocation() : null);

    RepositoryUrl targetUrl = item.getUrl();
    NodeInfo nodeInfo = selection.getNodeInfo(item);

    RepositoryUrl sourceUrl = resolveMergeTarget(targetUrl, nodeInfo, selectionInfo.getEvents().findEvent(targetUrl, true));

    // If the node URL is an ancestor of the resolved source URL, the node URL becomes the sub
    // path; otherwise the source URL itself is used.
    boolean validSubPath = nodeInfo.getUrl().isAncestorOf(sourceUrl);
    RepositoryUrl subPath = validSubPath ? nodeInfo.getUrl() : sourceUrl;

    MergeTask task = new MergeTask(TargetFactory.create(targetUrl, Long.valueOf(RevisionEntry.revisionOf(item))), sourceUrl, subPath, !RevisionEntry.isUnversioned(item), selectionInfo, flags, selection.createSvnEnvironment(), clientContext);
    taskRunner.submit(task);
  }

  /**
   * Falls back to the node's fallback URL wherever resolution stops: no event, no branch map on
   * it, no branch for the URL, or a null result from resolving the branch key with the node path.
   */
  private RepositoryUrl resolveMergeTarget(RepositoryUrl pathUrl, NodeInfo nodeInfo, RepoEvent branchEvent) {
    BranchMap branchMap = branchEvent != null ? branchEvent.getBranchMap() : null;
    if (branchMap == null) {
      return nodeInfo.getFallbackUrl();
    }

    BranchInfo branch = branchMap.getBranch(pathUrl);
    if (branch == null) {
      return nodeInfo.getFallbackUrl();
    }

    RepositoryUrl sourceUrl = branchMap.resolve(BranchMap.keyOf(branch), nodeInfo.getPath());
    return sourceUrl != null ? sourceUrl : nodeInfo.getFallbackUrl();
  }

  @Override
  protected boolean isActionVisible(@NotNull Object selection) {
    return acceptsAll((FileSelection) selection);
  }

  @Override
  protected void performAction(@NotNull Object selection) {
    startMerge((FileSelection) selection);
  }

  @Override
  protected boolean isActionEnabled(@NotNull Object selection) {
    return isMergeable((FileSelection) selection);
  }
}
