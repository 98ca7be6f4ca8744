/*
 * Records change notifications as one path set per target, each holding repository paths with a
 * depth. Added targets get infinity, removed ones get immediates, and changed ones get the depth
 * passed in. Recorders can be merged, and wrapWithNotifier turns any listener into a client
 * notification handler.
 */
package talvatra;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChangeRecorder implements ChangeListener {
  public static ClientNotifyListener wrapWithNotifier(ChangeListener listener, NodeFactory workingCopy, ActionContext actionContext) {
    return new StatusNotifyHandler(listener, workingCopy, actionContext);
  }

  private final Map<SvnTarget, PathSet> pathChanges = new HashMap<SvnTarget, PathSet>();

  @Override
  public void onAdded(SvnTarget target) {
    entryFor(target).addEntry(new PathSetEntry(target.getRepoPath(), Depth.infinity));
  }

  @Override
  public void onRemoved(SvnTarget target) {
    entryFor(target).addEntry(new PathSetEntry(target.getRepoPath(), Depth.immediates));
  }

  @Override
  public void onChanged(SvnTarget target, Depth depth) {
    entryFor(target).addEntry(new PathSetEntry(target.getRepoPath(), depth));
  }

  @Override
  public String toString() {
    return pathChanges.toString();
  }

  public boolean isEmpty() {
    return pathChanges.isEmpty();
  }

  // Returns a copy so the internal key set can't be modified by callers
  public Set<SvnTarget> getPaths() {
    return new HashSet<SvnTarget>(pathChanges.keySet());
  }

  /**
   * Only root targets are accepted; any other target throws, with its path and repository path
   * separated by a tab. Asking about a root that has not been seen creates and keeps an empty
   * entry for it.
   */
  public List<PathSetEntry> getChangesFor(SvnTarget target) {
    if (!target.isRoot()) {
      throw new InvalidRangeException(target.getPathString() + "\t" + target.getRepoPath());
    }

    return entryFor(target).toList();
  }

  public void mergeFrom(ChangeRecorder other) {
    for (SvnTarget path : other.pathChanges.keySet()) {
      entryFor(path).addAll(other.pathChanges.get(path).getEntries());
    }
  }

  public void setChanges(SvnTarget target, List<PathSetEntry> changes) {
    entryFor(target).addAll(changes);
  }

  /**
   * Keys are copies made with SvnTarget.copyOf, and a missing entry is created and stored on first
   * use. Every caller therefore gets a live PathSet to add to.
   */
  private PathSet entryFor(SvnTarget url) {
    final SvnTarget target = SvnTarget.copyOf(url);

    PathSet result = pathChanges.get(target);
    if (result == null) {
      result = new PathSet();
      pathChanges.put(target, result);
    }
    return result;
  }
}
